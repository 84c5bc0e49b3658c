package com.md.mdcms;

import com.md.mdcms.controller.ViewController;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdMessageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Confirms with the user, then clears the message log and resets the open message view.
 */
class MessageHandlerClosure implements Runnable
{
    MessageHandlerClosure()
    {
    }

    @Override
    public void run()
    {
        try
        {
            if (MessageDialog.openQuestion(MdUtil.getShellWithLocation(), "Delete all MdMessages confirmation", "Do you really want to delete all MdMessages"))
            {
                // Overwrites (append false) with an empty string, keeping the file but emptying
                // it.
                FileUtils.writeStringToFile(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME), "", StandardCharsets.UTF_8, false);
                
                IMdView view = ViewController.findView("com.md.mdcms.views.MdMessageView", null);
                MdMessageView messageView = null;
                if (view != null)
                {
                    messageView = (MdMessageView) view;
                    // Run only when the view is open; the file is cleared either way.
                    messageView.resetAfterDelete();
                }
            }
        }
        catch (IOException e)
        {
            MdLog.logError(MessageHandler.access$0(), e);
        }
    }
}
