/*
 * Converts between JSON text and ResourceObject maps. Parsing recurses, turning nested objects
 * into ResourceObjects and arrays into plain lists, and restores each object's resource name from
 * its "_rs_" key. Serializing hands the map to org.json, and parse errors come back as null
 * results.
 */
package s.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json
{
	public static String toJson(ResourceObject obj)
	{
		JSONObject object = new JSONObject(obj);
		String json = null;
		try
		{
			// The argument 7 is the indent width, so the output is pretty-printed; a JSONException
			// makes the method return null.
			json = object.toString(7);
		} catch (JSONException e)
		{
		}
		return json;
	}


	public static List<ResourceObject> getResourceList(String content)
	{
		ResourceObject pager = fromJson(content);
		if (pager != null)
		{
			// Expects a paged envelope whose "rows" value is a parsed array; returns null when the
			// text does not parse or has no "rows" key.
			return (List<ResourceObject>) pager.get("rows");
		}
		return null;
	}

	@SuppressWarnings({ "unchecked" })
	public static ResourceObject fromJson(String content)
	{
		ResourceObject object = null;
		try
		{
			JSONObject jo = new JSONObject(content);
			object = fromJson(jo);
		} catch (JSONException e)
		{
		}
		return object;
	}

	private static ResourceObject fromJson(JSONObject jo)
	{
		ResourceObject obj = null;
		try
		{
			String resourceName = "_R";
			// Objects without a "_rs_" key get the default name "_R"; the loop below skips that
			// key because the constructor already stores it.
			if (!jo.isNull("_rs_"))
				resourceName = jo.getString("_rs_");
			obj = new ResourceObject(resourceName);
			String field;
			for (Iterator<?> keys = jo.keys(); keys != null && keys.hasNext();)
			{
				field = (String) keys.next();
				if (!ResourceObject.RS_TAG.equals(field))
				{
					Object value = jo.get(field);
					if (value instanceof JSONObject)
					{
						obj.set(field, fromJson((JSONObject) value));
					} else if (value instanceof JSONArray)
					{
						obj.set(field, fromJson((JSONArray) value));
					} else
					{
						obj.set(field, jo.get(field));
					}
				}
			}
		} catch (JSONException e)
		{
			obj = null;
		}
		return obj;
	}

	private static List<Object> fromJson(JSONArray array)
	{
		List<Object> list = null;
		try
		{
			list = new ArrayList<Object>();

			Object value;
			for (int i = 0, count = array.length(); i < count; i++)
			{
				value = array.get(i);
				if (value instanceof JSONObject)
				{
					list.add(fromJson((JSONObject) value));
				} else if (value instanceof JSONArray)
				{
					// nested arrays are skipped
				} else
				{
					list.add(value);
				}
			}

		} catch (JSONException e)
		{
			list = null;
		}
		return list;
	}

}
