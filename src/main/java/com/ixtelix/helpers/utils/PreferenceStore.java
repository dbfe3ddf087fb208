package com.ixtelix.helpers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.logging.Logger;

/**
 * @brief Interface to get and set preferences (These preferences are shared between multiple activities)
 */
@SuppressWarnings("unused")
public class PreferenceStore {

	/**
	 * Overwrites a preference with a new value
	 * @param p_pref_id The id of the preference (can be found in xml.resources)
	 * @param p_value The new value of the preference
	 */
	public static void setPreference(int p_pref_id, Object p_value) {
		setPreferenceByKey(AppContext.getInstance().getContext().getString(p_pref_id), p_value);
	}

	/**
	 * Every method here uses the app's default SharedPreferences, and the resource-id and
	 * string-key variants reach the same entries. commit() writes synchronously on the calling
	 * thread. A null or any type not listed is logged and nothing is stored. Boxed types must
	 * match exactly, so a Double or Short is rejected.
	 */
	public static void setPreferenceByKey(String p_key, Object p_value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
		if (p_value instanceof String) {
			prefs.edit().putString(p_key, (String) p_value).commit();
		} else if (p_value instanceof Integer) {
			prefs.edit().putInt(p_key, (Integer) p_value).commit();
		} else if (p_value instanceof Boolean) {
			prefs.edit().putBoolean(p_key, (Boolean) p_value).commit();
		} else if (p_value instanceof Float) {
			prefs.edit().putFloat(p_key, (Float) p_value).commit();
		} else if (p_value instanceof Long) {
			prefs.edit().putLong(p_key, (Long) p_value).commit();
		} else {
			Logger.error("UNKNOWN TYPE OF VALUE");
		}
	}

	/**
	 * Gets a preference value of a string preference
	 * @param pPrefId The id of the preference (can be found in xml.resources)
	 * @param pDefaultValue The default value to return when the preference is unknown
	 * @return The requested preference value
	 */
	public static String getStringPreference(int pPrefId, String pDefaultValue) {
		Context context = AppContext.getInstance().getContext();
		// As with every getter here, if the key holds a value of a different type,
		// SharedPreferences throws ClassCastException instead of returning the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(pPrefId), pDefaultValue);
	}

	/**
	 * Gets a preference value of a string preference
	 * @param pKey The key of the preference (can be found in xml.resources)
	 * @param pDefaultValue The default value to return when the preference is unknown
	 * @return The requested preference value
	 */
	public static String getStringPreferenceByKey(String pKey, String pDefaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext()).getString(pKey, pDefaultValue);
	}

    /**
     * Gets a preference value of a int preference
     * @param pPrefId The id of the preference (can be found in xml.resources)
     * @param pDefaultValue The default value to return when the preference is unknown
     * @return The requested preference value
     */
    public static int getIntPreference(int pPrefId, int pDefaultValue) {
        Context context = AppContext.getInstance().getContext();
        // An unknown resource id makes getString throw Resources.NotFoundException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(pPrefId), pDefaultValue);
    }

	/**
	 * Gets a preference value of a int preference
	 * @param pKey The key of the preference (can be found in xml.resources)
	 * @param pDefaultValue The default value to return when the preference is unknown
	 * @return The requested preference value
	 */
	public static int getIntPreferenceByKey(String pKey, int pDefaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext()).getInt(pKey, pDefaultValue);
	}

    /**
     * Gets a preference value of a boolean preference
     * @param pPrefId The id of the preference (can be found in xml.resources)
     * @param pDefaultValue The default value to return when the preference is unknown
     * @return The requested preference value
     */
    public static boolean getBooleanPreference(int pPrefId, boolean pDefaultValue) {
        Context context = AppContext.getInstance().getContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(pPrefId), pDefaultValue);
    }

	/**
	 * Gets a preference value of a boolean preference
	 * @param pKey The key of the preference (can be found in xml.resources)
	 * @param pDefaultValue The default value to return when the preference is unknown
	 * @return The requested preference value
	 */
	public static boolean getBooleanPreferenceByKey(String pKey, boolean pDefaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext()).getBoolean(pKey, pDefaultValue);
	}

    public static long getLongPreference(int p_key_id, long p_defaultValue) {
        Context context = AppContext.getInstance().getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long returnValue = p_defaultValue;
        try {
            // Only an unknown resource id is caught and turned into the default. A value of
            // another type under the key still throws ClassCastException.
            returnValue = prefs.getLong(context.getString(p_key_id), p_defaultValue);
        }
        catch(Resources.NotFoundException rnf){
            returnValue = p_defaultValue;
        }
        return returnValue;
    }

	public static long getLongPreferenceByKey(String p_key, long p_defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
		long returnValue = p_defaultValue;
		try {
			// A value of another type under this key still throws ClassCastException.
			returnValue = prefs.getLong(p_key, p_defaultValue);
		}
		catch(Resources.NotFoundException rnf){
			returnValue = p_defaultValue;
		}
		return returnValue;
	}

    /**
     * Removes the requested preference from the preference storage
     * @param p_keyId The id of the preference (can be found in xml.resources)
     */
    public static void removePreference(int p_keyId) {
        Context context = AppContext.getInstance().getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing a key that is not stored leaves the preferences unchanged. commit blocks until
        // the removal is written.
        prefs.edit().remove(context.getString(p_keyId)).commit();
    }

	/**
	 * Removes the requested preference from the preference storage
	 * @param p_key The key of the preference (can be found in xml.resources)
	 */
	public static void removePreferenceByKey(String p_key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
		prefs.edit().remove(p_key).commit();
	}
}
