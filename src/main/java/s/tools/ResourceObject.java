/*
 * A string-keyed map for one parsed JSON object, holding its resource name both in a field and
 * under the "_rs_" key so that serialization keeps it.
 */
package s.tools;

import java.util.HashMap;

public class ResourceObject extends HashMap<String, Object>
{
	private static final long serialVersionUID = 4669974313438683469L;
	public static final String RS_TAG = "_rs_";
	private String _rs_;

	public ResourceObject(String resourceName)
	{
		_rs_ = resourceName;
		this.put(RS_TAG, resourceName);
	}

	public void set(String field, Object value)
	{
		put(field, value);
	}

	public Object get(String field)
	{
		if (containsKey(field))
		{
			return super.get(field);
		}
		return null;
	}

	public String getString(String field)
	{
		Object obj = get(field);
		if (obj != null)
		{
			return obj.toString();
		}
		return null;
	}

	public long getId()
	{
		long result = 0;
		try
		{
			// Returns 0 when "id" is missing or not a whole number, e.g. "12a" or "3.5"; getInt
			// follows the same rule.
			result = Long.parseLong(getString("id"));
		} catch (Exception e)
		{
		}
		return result;
	}

	public String getResourceName()
	{
		return _rs_;
	}

	public int getInt(String field)
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(getString(field));
		} catch (Exception e)
		{
		}
		return result;
	}
}
