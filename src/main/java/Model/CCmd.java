/*
 * Holds a command string with a flag that starts false.
 */
package Model;

public class CCmd {
	public String mCmd;
	public boolean mRe;
	public CCmd(String _cmd) {
		mCmd = _cmd;
		mRe = false;
	}
}
