/*
 * Callback base with empty defaults; subclasses override only the request events they need.
 */
package s.tools;

import java.util.List;

public class SimpleHttpHandler
{

	public void onStart()
	{
	}

	public void onFinish()
	{
	}

	public void onFailure(Throwable throwable, String msg)
	{
	}

	public void onSuccess(ResourceObject result)
	{
	}

	public void onSuccess(List<ResourceObject> lstData)
	{
	}
}
