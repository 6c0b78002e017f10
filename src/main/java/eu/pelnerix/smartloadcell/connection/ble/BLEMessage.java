/*
 * Accumulates CRLF-terminated lines into one text, with a flag showing that a build is underway:
 * call buildNewMessage, then add, then finishMessage, which returns the text and clears it.
 */
package eu.pelnerix.smartloadcell.connection.ble;

public class BLEMessage {

    private String message;
    private boolean messageBuildInProgress;

    public BLEMessage() {
        this.message = "";
        messageBuildInProgress = false;
    }

    public String get() {
        return this.message;
    }

    /**
     * Calls can be chained, so add("a").add("b") yields "a\r\nb\r\n".
     */
    public BLEMessage add(String str) {
        this.message = this.message + str + "\r\n";
        return this;
    }

    public void buildNewMessage(){
        message = "";
        messageBuildInProgress = true;
    }

    public String finishMessage(){
        messageBuildInProgress = false;
        String temp = message;
        message = "";
        return temp;
    }

    public boolean isMessageBuildInProgress() {
        return messageBuildInProgress;
    }
}
