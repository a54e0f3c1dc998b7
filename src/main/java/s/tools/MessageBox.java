/*
 * Shows a one-button alert dialog with a common title and icon, and maps network exceptions to
 * localized messages. Every overload ends in the title-id and message-string variant, which builds
 * and shows the dialog.
 */
package s.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallevel.travel.R;

import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public final class MessageBox
{
	public static void alert(Context context, Throwable throwable, String msg)
	{
		// Walks to the innermost cause, so a SocketTimeoutException wrapped in another exception
		// still selects the timeout text.
		while (throwable != null && throwable.getCause() != null)
		{
			throwable = throwable.getCause();
		}
		if (throwable != null)
		{
			// Known network failures override msg; for any other type the caller's text is kept
			// unless it is null or blank, in which case the exception's toString() is shown.
			if (throwable instanceof SocketTimeoutException)
			{
				msg = context.getString(R.string.socket_timeout);
			} else if (throwable instanceof URISyntaxException)
			{
				msg = context.getString(R.string.uri_syntax);
			} else if (throwable instanceof UnknownHostException)
			{
				msg = context.getString(R.string.unknown_host);
			} else if (throwable instanceof UnknownServiceException)
			{
				msg = context.getString(R.string.unknown_service);
			} else if (msg == null || msg.trim().length() == 0)
			{
				msg = throwable.toString();
			}
		}

		alert(context, R.string.common_title, msg);
	}

	public static void alert(Context context, String msg)
	{
		alert(context, R.string.common_title, msg);
	}

	public static void alert(Context context, int msgResId)
	{
		alert(context, R.string.common_title, msgResId);
	}

	public static void alert(Context context, int titleResId, int msgResId)
	{
		alert(context, titleResId, context.getResources().getString(msgResId));
	}

	public static void alert(Context context, int titleResId, String message)
	{
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(titleResId).setIcon(R.mipmap.tiplogo)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					// The positive button needs no action, since pressing it dismisses the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		alertDialog.show();
	}

}
