/*
 * Turns UUIDs into text and reads them from JSON, using the Empty constant rather than null
 * whenever the input value is null or missing.
 */
package com.renvaro.common;

import org.json.JSONObject;

import java.util.UUID;

public final class UUIDUtility
{
    public final static UUID Empty = UUID.fromString("00000000-0000-0000-0000-000000000000");

    public static String convertToString(UUID identifier)
    {
        if (identifier != null)
        {
            String result = identifier.toString();

            // Treat the short empty form as the empty UUID
            if (result.equals("0000-0000"))
            {
                return "00000000-0000-0000-0000-000000000000";
            }

            return result;
        }

        return "00000000-0000-0000-0000-000000000000";
    }

    public static UUID fromJson(JSONObject jsonObject, String name)
    {
        // isNull is true for both a missing key and a JSON null, so either case yields Empty.
        String content = jsonObject.isNull(name) ? null : jsonObject.optString(name);

        if (StringUtility.isNullOrEmpty(content))
        {
            return Empty;
        }
        else
        {
            // Malformed text makes UUID.fromString throw IllegalArgumentException.
            return UUID.fromString(content);
        }
    }
}
