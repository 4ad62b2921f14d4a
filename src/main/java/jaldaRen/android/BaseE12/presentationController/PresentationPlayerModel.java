/*
 * Holds one document entry as nine strings fixed by the constructor, since they have getters but
 * no setters. Beside them sit five static values shared by every instance in the process. Anything
 * can change the static values at any time through their setters, and they read as null until
 * first set. ArObjectFragment serialises an instance to JSON and reads back its document name and
 * file path.
 */
package jaldaRen.android.BaseE12.presentationController;

public class PresentationPlayerModel {

    private String order;
    private String docId;
    private String docName;
    private String docTypeAttach;
    private String fileTypeAttach;
    private String pageInfo;
    private String filepath;
    private String htmlpath;
    private String pageselected;

    /**
     * Gson skips static fields by default, so these values are not part of the JSON that
     * ArObjectFragment stores in its arguments and must be set separately in the process.
     */
    private static String username;
    private static String password;
    private static String serverIp;
    private static String functionName;
    private static String functionForDoneClick;

    /**
     * Values are stored as given with no checks, so nulls or empty strings pass through to
     * whatever reads the getters.
     */
    public PresentationPlayerModel(String order, String docId, String docName, String docTypeAttach, String fileTypeAttach, String pageInfo, String filepath, String htmlpath, String pageselected) {
        this.order = order;
        this.docId = docId;
        this.docName = docName;
        this.docTypeAttach = docTypeAttach;
        this.fileTypeAttach = fileTypeAttach;
        this.pageInfo = pageInfo;
        this.filepath = filepath;
        this.htmlpath = htmlpath;
        this.pageselected = pageselected;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        PresentationPlayerModel.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        PresentationPlayerModel.password = password;
    }

    public static String getServerIp() {
        return serverIp;
    }

    public static void setServerIp(String serverIp) {
        PresentationPlayerModel.serverIp = serverIp;
    }


    public static String getFunctionName() {
        return functionName;
    }

    public static void setFunctionName(String functionName) {
        PresentationPlayerModel.functionName = functionName;
    }


    public static String getFunctionForDoneClick() {
        return functionForDoneClick;
    }

    public static void setFunctionForDoneClick(String functionForDoneClick) {
        PresentationPlayerModel.functionForDoneClick = functionForDoneClick;
    }

    public String getOrder() {
        return order;
    }

    public String getDocId() {
        return docId;
    }

    /**
     * ArObjectFragment drops the last four characters of this name for its title, so a name
     * shorter than four characters makes that call throw.
     */
    public String getDocName() {
        return docName;
    }

    public String getDocTypeAttach() {
        return docTypeAttach;
    }

    public String getFileTypeAttach() {
        return fileTypeAttach;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    /**
     * ArObjectFragment appends this value directly to the parent of the app's files directory
     * without adding a separator, so it has to begin with one for the path to resolve.
     */
    public String getFilepath() {
        return filepath;
    }

    public String getHtmlpath() {
        return htmlpath;
    }

    public String getPageselected() {
        return pageselected;
    }
}
