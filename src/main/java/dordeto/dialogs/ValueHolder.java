package dordeto.dialogs;

/**
 * Simple text and number value holder.
 */
public final class ValueHolder {
	/** The text value. */
	private String text = "";

	/** The number value. */
	private int number = 0;

	/**
	 * Returns the text value.
	 * 
	 * @return the text value.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Sets the text value.
	 * 
	 * @param text
	 *            the text to set.
	 */
	public final void setText(String text) {
		// There is no null check, so null replaces the empty default and getText then returns
		// null.
		this.text = text;
	}

	/**
	 * Returns the number value.
	 * 
	 * @return the number value.
	 */
	public final int getNumber() {
		return number;
	}

	/**
	 * Sets the number value.
	 * 
	 * @param number
	 *            the number to set.
	 */
	public final void setNumber(int number) {
		this.number = number;
	}
}
