// Stand-in for the ShareSDK framework class of the same name: a share platform that keeps what
// was shared (readable through getShared) and reports the result to its listener at once, on the
// calling thread.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Platform {

	public static final int SHARE_TEXT = 1;

	/** The action number passed to the listener for a share. */
	private static final int ACTION_SHARE = 1;

	/** Texts shared so far, per platform name, in order. */
	private static final Map<String, List<String>> shared = new HashMap<String, List<String>>();

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Records the text; an empty text is refused with onError. */
	public void share(ShareParams params) {
		if (params == null || params.text == null || params.text.length() == 0) {
			if (listener != null)
				listener.onError(this, ACTION_SHARE, new Throwable("share text is empty"));
			return;
		}
		synchronized (shared) {
			List<String> list = shared.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				shared.put(name, list);
			}
			list.add(params.text);
		}
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** A copy of the texts shared to the platform of the given NAME. */
	public static List<String> getShared(String name) {
		synchronized (shared) {
			List<String> list = shared.get(name);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}

	public static class ShareParams {
		public String text;
		public int shareType;
	}
}
