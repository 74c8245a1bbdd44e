package dordeto.fromTemplate;

/**
 * A screen whose fields report user edits through FieldBinder.
 */
public interface FormTab {

	/** @return false while the screen fills its own fields, so those changes are not edits */
	boolean isLoaded();

	/** A bound field was edited; eventId is the number it was bound with. */
	void handleEvent(int eventId);
}
