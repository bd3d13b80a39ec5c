/*
 * Groups a mode number, a pattern number and a display number into one mutable holder; the only
 * constructor needs all three values, so there is no empty instance.
 */
package mobileclient.talviro.com.model.absence;

public class Mode {


	protected String displayNumber;

	protected int mode;
	
	protected int pattern;
	
	public Mode(int mode, int pattern, String displayNumber) {
		super();
		this.mode = mode;
		this.pattern = pattern;
		this.displayNumber = displayNumber;
	}

	public String getDisplayNumber() {
		return displayNumber;
	}

	public int getMode() {
		return mode;
	}

	public int getPattern() {
		return pattern;
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPattern(int pattern) {
		this.pattern = pattern;
	}
	
	
	
}
