package dordeto.validation;

import java.util.ArrayList;
import java.util.List;

import dordeto.AppContext;

/**
 * Collects the names of the fields whose input is wrong and shows them in one message.
 */
public final class ValidationErrors {

	private final List<String> fields = new ArrayList<>();
	private final List<String> summaries = new ArrayList<>();

	/** @param field the name of a field whose input is wrong */
	public void add(String field) {
		fields.add(field);
	}

	/** @param text what is wrong with the fields, shown below them */
	public void addSummary(String text) {
		summaries.add(text);
	}

	public boolean hasErrors() {
		return !fields.isEmpty();
	}

	/** Shows the fields, one a line, and below them the summaries. */
	public void show(AppContext ctx) {
		StringBuilder message = new StringBuilder();
		for (String field : fields) {
			message.append(field).append('\n');
		}
		for (String summary : summaries) {
			message.append('\n').append(summary);
		}
		ctx.showMessage(message.toString());
	}
}
