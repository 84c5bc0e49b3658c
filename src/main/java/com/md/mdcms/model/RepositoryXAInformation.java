/*
 * Holds a default and a non-default repository together with two counters that are set and read
 * only through their accessors; nothing here changes them itself.
 */
package com.md.mdcms.model;

/**
 * This model will give statistics information about the connection status to repository
 */
public class RepositoryXAInformation {

	private Repository defaultRepository;
	private Repository notDefaultRepository;
	private int counterTotal;
	private int counterConnectToXANotDef;

	/**
	 * Returns the default repository when one is set and otherwise the non-default one, which may
	 * also be null.
	 */
	public Repository getRepository() {
		if (defaultRepository != null) {
			return defaultRepository;
		}
		return notDefaultRepository;
	}

	public Repository getDefaultRepository() {
		return defaultRepository;
	}

	public void setDefaultRepository(Repository defaultRepository) {
		this.defaultRepository = defaultRepository;
	}

	public Repository getNotDefaultRepository() {
		return notDefaultRepository;
	}

	public void setNotDefaultRepository(Repository notDefaultRepository) {
		this.notDefaultRepository = notDefaultRepository;
	}

	public int getCounterTotal() {
		return counterTotal;
	}

	public void setCounterTotal(int counterTotal) {
		this.counterTotal = counterTotal;
	}

	public int getCounterConnectToXANotDef() {
		return counterConnectToXANotDef;
	}

	public void setCounterConnectToXANotDef(int counterConnectToXANotDef) {
		this.counterConnectToXANotDef = counterConnectToXANotDef;
	}

}
