// Stand-in for the RongCloud IM SDK (not served by any registry): base of message contents, also an old-generation RongIMClient.MessageContent.
package io.rong.imlib.model;

import io.rong.imlib.RongIMClient;

public abstract class MessageContent extends RongIMClient.MessageContent {
}
