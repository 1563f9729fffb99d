/*
 * Holds a map of sha1 strings, a zip directory, a script directory and a main version, all set
 * once in the constructor; there are no setters. The map reference is stored as passed, so later
 * changes to that map show through getSha1s.
 */
package com.talnonia.android.bean;

import java.util.Map;

public class SavedDownloadInfo {
    Map<String, String> sha1s;
    String mainVersion;

    public SavedDownloadInfo(Map<String, String> sha1s, String zipDir, String scriptDir, String mainVersion) {
        this.mainVersion = mainVersion;
        this.sha1s = sha1s;
        this.zipDir = zipDir;
        this.scriptDir = scriptDir;
    }

    private String zipDir;
    private String scriptDir;

    public String getMainVersion() {
        return mainVersion;
    }


    public Map<String, String> getSha1s() {
        return sha1s;
    }

    public String getZipDir() {
        return zipDir;
    }

    public String getScriptDir() {
        return scriptDir;
    }

}
