package com.renvarix.java.ant;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the Ant task, from the bundle com/renvarix/java/ant/messages.properties.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.renvarix.java.ant.messages";

	/**
	 * Loaded once at class initialization; a missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Gets the text of a key, or !key! when the bundle lacks it.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	/**
	 * Gets the text of a key with {0} filled with arg.
	 */
	public static String getString(String key, String arg)
	{
		// MessageFormat treats single quotes specially, so an apostrophe in a text must be
		// doubled; a missing key still gives "!key!".
		return MessageFormat.format(getString(key), arg);
	}
}
