/*
 * Swing file-chooser filter that shows directories, as reported by the access controller map, and
 * files whose extension is in a list. The constructor seeds the list and addExtension grows it.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

final public  class ExtensionFileFilter extends FileFilter {
    private Vector extensions = new Vector();
    private String description;

    public ExtensionFileFilter(String ext){
        extensions.add(ext);
    }
    public final boolean accept(File fileObj) {
        try {
            AccessControllerMap acp = AccessControllerMap.getInstance();
            // If the directory check throws, the error is ignored and the name is tested as an
            // ordinary file.
            if(acp.getIsDir(fileObj.getAbsolutePath())) {
                return true;
            }
        } catch(Exception e) {
            
        }
        String fName = fileObj.getName();
        // Takes the text after the last dot, or the whole name when there is no dot. The
        // comparison is case-sensitive, so "a.PFX" does not match "pfx".
        String fExt = fName.substring(fName.lastIndexOf(".")+1);
        for(int i=0;i<extensions.size();i++){
            if(fExt.equals(extensions.get(i))){
                return true;
            }
        }
        return false;
    }
    public final String getDescription() {
        return description;
    }
    public final void setDescription(String description) {
        this.description = description;
    }
    public final void addExtension(String ext){
        extensions.add(ext);
    }
}
