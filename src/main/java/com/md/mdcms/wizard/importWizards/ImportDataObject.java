package com.md.mdcms.wizard.importWizards;

import com.md.mdcms.model.Repositories;

/**
 * Shared between the import wizard pages to pass on the repositories read from the
 * selected import file.
 */
public class ImportDataObject {

  /**
   * Stays null until a repository file has been read successfully; the select page reads it from
   * here.
   */
  private Repositories repositories;
  
  public ImportDataObject(){

  }
  
  public Repositories getRepositories() {
    return repositories;
  }

  public void setRepositories(Repositories repositories) {
    this.repositories = repositories;
  }

}
