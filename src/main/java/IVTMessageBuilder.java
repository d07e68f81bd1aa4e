/*
 * Loads the named resource bundle once, at class initialization, and returns the text for a key;
 * an absent key makes getString throw MissingResourceException.
 */
import java.util.ResourceBundle;

//------------------------------------------------------------------------------------
// Looks up the IVT's message texts in IVT_MessageResourceBundle.
//------------------------------------------------------------------------------------

public class IVTMessageBuilder
{
	private static final ResourceBundle messages = ResourceBundle.getBundle("IVT_MessageResourceBundle");

	public static String getMessage(String key)
	{
		return messages.getString(key);
	}
}
