/*
 * Mutable holder for a flag, user name and host name, all null until set. toString prints them as
 * Flag=, Username= and Hostname= pairs, showing null for unset fields.
 */
package MelvaVo;

public class SessionInfo {
    private String flag = null;
    private String username = null;
    private String hostname = null;
    
    public void setFlag(String flag) {
        this.flag = flag;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    
    public String getFlag() {
        return flag;
    }
    
    public String getUsername() {
        return username;
    }
    
    public String getHostname() {
        return hostname;
    }
    
    public String toString() {
        return "Flag=" + getFlag() + " Username=" + getUsername() + " Hostname=" + getHostname();
    }
}
