package jaldaRen.android.BaseE12;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wearable data layer of Google Play services, which does not run here: one peer node is connected,
 * what is sent to it is kept (path and text), and the listeners the screens register are kept so that
 * the test can deliver the peer's messages to them.
 */
public final class ShadowDataLayer {

    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public static final List<MessageApi.MessageListener> listeners = new ArrayList<>();

    private ShadowDataLayer() {
    }

    public static void clear() {
        sent.clear();
        listeners.clear();
    }

    /** the texts sent on the path, in order */
    public static List<String> sentOn(String path) {
        List<String> texts = new ArrayList<>();
        synchronized (sent) {
            for (String message : sent)
                if (message.startsWith(path + " "))
                    texts.add(message.substring(path.length() + 1));
        }
        return texts;
    }

    /** the peer sends a message: every listener registered hears it */
    public static void receive(String path, String text) {
        MessageEvent event = new MessageEvent() {
            public int getRequestId() {
                return 0;
            }

            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return text.getBytes(StandardCharsets.UTF_8);
            }

            public String getSourceNodeId() {
                return "phone";
            }
        };
        for (MessageApi.MessageListener listener : new ArrayList<>(listeners))
            listener.onMessageReceived(event);
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfc")
    public static class ShadowMessages {
        @Implementation
        protected PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String node, String path, byte[] data) {
            sent.add(path + " " + new String(data, StandardCharsets.UTF_8));
            return PendingResults.immediatePendingResult(new MessageApi.SendMessageResult() {
                public int getRequestId() {
                    return sent.size();
                }

                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Implementation
        protected PendingResult<Status> addListener(GoogleApiClient client, MessageApi.MessageListener listener) {
            listeners.add(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeListener(GoogleApiClient client, MessageApi.MessageListener listener) {
            listeners.remove(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfp")
    public static class ShadowNodes {
        @Implementation
        protected PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            Node peer = new Node() {
                public String getId() {
                    return "peer";
                }

                public String getDisplayName() {
                    return "peer";
                }

                public boolean isNearby() {
                    return true;
                }
            };
            return PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
                public List<Node> getNodes() {
                    return Collections.singletonList(peer);
                }

                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    }
}
