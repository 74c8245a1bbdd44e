package dordeto.html;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;

import dordeto.AppContext;
import dordeto.log.Log;
import dordeto.swingutil.AppUtils;

/**
 * Fills the placeholders of a template text from a bean: #name# becomes the value of the bean's
 * property name, e.g. #rechnungsZahlenBis# of an invoice. Other placeholders stay as they are.
 */
public final class TemplateRenderer {

	/** @return the text (HTML) with the placeholders of the bean's properties filled, as HTML */
	public static String expand(AppContext ctx, Object bean, String text) {
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				String placeholder = "#" + property.getName() + "#";
				if (property.getReadMethod() == null || !text.contains(placeholder)) {
					continue;
				}
				Object value = property.getReadMethod().invoke(bean);
				if (value != null && !(value instanceof List)) {
					text = text.replace(placeholder, AppUtils.toHtml(value.toString()));
				}
			}
		} catch (Exception e) {
			Log.log("Platzhalter: " + e);
		}
		return text;
	}
}
