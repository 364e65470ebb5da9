package MelvaVo;

/**
 * Holds two independent flags, both false until set. The accessors only read and assign, with no
 * synchronization or change events.
 */
public class HelpControllerImpl extends HelpController {

    public HelpControllerImpl(ProtocolRepository bus){
        super(bus);
    }

    /** Getter for property firstFlag.
     * @return Value of property firstFlag.
     */
    public boolean isFirstFlag(){
        return firstFlag;
    }

    /** Setter for property firstFlag.
     * @param firstFlag New value of property firstFlag.
     */
    public void setFirstFlag(boolean firstFlag){
        this.firstFlag = firstFlag;
    }

    /** Getter for property secondFlag.
     * @return Value of property secondFlag.
     */
    public boolean isSecondFlag(){
        return secondFlag;
    }

    /** Setter for property secondFlag.
     * @param secondFlag New value of property secondFlag.
     */
    public void setSecondFlag(boolean secondFlag){
        this.secondFlag = secondFlag;
    }
    private boolean firstFlag;
    private boolean secondFlag;
}
