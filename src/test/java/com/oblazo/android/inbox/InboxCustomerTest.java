/*
 * Tests the inbox and customer calls against a stub platform server under Robolectric. Each test
 * first logs in through loggedIn, which runs push init and then logIn, because these calls need a
 * stored external id. Helper factories turn each SDK callback into an Outcome holder. Each test
 * reads results from those holders and compares them with the data the stub server holds or the
 * requests it recorded. The tests cover counters, filtered and paged inbox queries, status changes
 * on single and several messages, webhook token renewal, refusal before log-in, and customer field
 * edits.
 */
package com.oblazo.android.inbox;

import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.oblazo.android.Oblazo;
import com.oblazo.android.Platform.Outcome;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;
import com.oblazo.android.customer.models.Customer;
import com.oblazo.android.customer.models.CustomerField;
import com.oblazo.android.inbox.Utils.InboxAuthListener;
import com.oblazo.android.inbox.callbacks.InboxBaseCallback;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.callbacks.InboxCountersCallback;
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback;
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback;
import com.oblazo.android.inbox.models.InboxCounters;
import com.oblazo.android.inbox.models.InboxErrorCode;
import com.oblazo.android.inbox.models.InboxNotification;
import com.oblazo.android.inbox.models.InboxStatus;
import com.oblazo.android.push.OblazoPushTest;
import com.oblazo.android.push.models.Device;
import com.oblazo.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InboxCustomerTest {

    /** push's init and logIn, which inbox and customer calls need. */
    static String loggedIn(String appKey, String user) throws Exception {
        // init also asserts that the FCM token fetch reports an error, so the device is already
        // registered when logIn runs.
        OblazoPushTest.init(appKey);
        Outcome<Device> in = new Outcome<>();
        Oblazo.INSTANCE.logIn(context(), user, new com.oblazo.android.push.callbacks.DeviceCallback(context()) {
            @Override
            public void onSuccess(Device device) {
                in.set(device);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                in.fail(errorModel);
            }
        });
        // The log-in result is read before the external id, so the id is taken only after logIn
        // has answered.
        in.value();
        // Returns the id kept in preferences rather than the user argument, because customerFields
        // compares the server's customer id with this stored value.
        return CorePreferenceUtils.getExternalId(context());
    }

    /**
     * On success the Inbox goes into the holder. An error becomes an ErrorModel whose description
     * starts with the numeric error id and a space, which is the prefix the webhook test matches.
     */
    static InboxCallback inboxCallback(Context context, Outcome<Inbox> outcome) {
        return new InboxCallback(context) {
            @Override
            public void onSuccess(Inbox inbox) {
                outcome.set(inbox);
            }

            @Override
            public void onError(int errorId, String errorMessage, String descriptionMessage) {
                // The error id is mapped to an error code through ErrorUtils.showError. The
                // message is kept only in the description, after the id.
                outcome.fail(new ErrorModel(com.oblazo.android.commons.utils.ErrorUtils.INSTANCE.showError(errorId, null).getErrorCode(),
                        com.oblazo.android.commons.models.ErrorMessage.GENERAL_ERROR, errorId + " " + errorMessage));
            }
        };
    }

    /**
     * Sending ids are kept in list order, so assertArrayEquals checks both which messages came
     * back and their order.
     */
    private static int[] sendingIds(ArrayList<InboxNotification> notifications) {
        return notifications.stream().mapToInt(InboxNotification::getSendingId).toArray();
    }

    @Test
    public void messagesCountAndInboxWithDefaultsAndFilters() throws Exception {
        loggedIn("stub-app-key", "reader-01");
        Outcome<InboxCounters> counters = new Outcome<>();
        Oblazo.INSTANCE.getMessagesCount(context(), new InboxCountersCallback(context()) {
            @Override
            public void onSuccess(@Nullable InboxCounters inboxCounters) {
                counters.set(inboxCounters);
            }
        });
        // The stub data gives this user 4 sent messages, 1 clicked and 2 unread.
        assertEquals(4, counters.value().getSent());
        assertEquals(1, counters.value().getClick());
        assertEquals(Integer.valueOf(2), counters.value().getUnread().getCount());

        Outcome<Inbox> all = new Outcome<>();
        Oblazo.INSTANCE.getInbox(context(), inboxCallback(context(), all));
        // With no filters the default query returns all five messages.
        assertEquals(5, all.value().getCount());
        assertArrayEquals(new int[]{701, 702, 703, 704, 705}, sendingIds(all.value().getNotifications()));
        // sent before the last access: read
        assertTrue(all.value().getNotifications().get(0).getRead());
        // The last message, 705, is not read.
        assertFalse(all.value().getNotifications().get(4).getRead());

        Outcome<Inbox> filtered = new Outcome<>();
        // Page 0 of size 2, with a date range and only the SENT status, leaves 703 and 704 out of
        // the five.
        Oblazo.INSTANCE.getInbox(context(), 0, 2, "2026-02-01T00:00:00", "2026-05-01T00:00:00",
                new InboxStatus[]{InboxStatus.SENT}, inboxCallback(context(), filtered));
        assertEquals(2, filtered.value().getCount());
        assertArrayEquals(new int[]{703, 704}, sendingIds(filtered.value().getNotifications()));
    }

    @Test
    public void nextPageToTheLastAndOncePastIt() throws Exception {
        loggedIn("stub-app-key", "reader-02");
        Outcome<Inbox> first = new Outcome<>();
        // the filters are kept for the next pages (with the inbox they load): set them all
        Oblazo.INSTANCE.getInbox(context(), 0, 2, "2000-01-01T00:00:00", "2100-01-01T00:00:00",
                new InboxStatus[]{InboxStatus.SENT}, inboxCallback(context(), first));
        Inbox inbox = first.value();
        // four sent messages: pages 0 and 1
        Outcome<ArrayList<InboxNotification>> next = new Outcome<>();
        // The SENT messages are 701, 703, 704 and 705. Page 0 of size 2 gave 701 and 703, so page
        // 1 brings 704 and 705. They are appended to the inbox, and its page becomes 1.
        inbox.getNextPage(context(), nextPage(next));
        assertArrayEquals(new int[]{704, 705}, next.value().stream().mapToInt(InboxNotification::getSendingId).toArray());
        assertEquals(1, inbox.getPage());
        assertArrayEquals(new int[]{701, 703, 704, 705}, sendingIds(inbox.getNotifications()));
        // Notification requests are counted before asking past the last page.
        int asked = server().requests("GET", "/v1/notification").size();
        Outcome<ArrayList<InboxNotification>> past = new Outcome<>();
        // A page 2 of four messages at size 2 does not exist. The test checks that onFail is
        // reported and that no request reaches the server.
        inbox.getNextPage(context(), nextPage(past));
        assertNotNull(past.error());
        assertEquals(asked, server().requests("GET", "/v1/notification").size());

        // an unfiltered query pages on without the earlier filters
        Outcome<Inbox> unfiltered = new Outcome<>();
        // With size 3 over five messages, page 0 holds 701 to 703 and the next page holds 704 and
        // 705.
        Oblazo.INSTANCE.getInbox(context(), 0, 3, null, null, null, inboxCallback(context(), unfiltered));
        Outcome<ArrayList<InboxNotification>> rest = new Outcome<>();
        unfiltered.value().getNextPage(context(), nextPage(rest));
        assertArrayEquals(new int[]{704, 705}, rest.value().stream().mapToInt(InboxNotification::getSendingId).toArray());
        assertEquals(5, unfiltered.value().getCount());
        // the unfiltered query is request asked + 1, its next page asked + 2
        PlatformServer.Request sent = server().await("GET", "/v1/notification", asked + 2, 10);
        // The next-page request has no dateFrom and no status, so the SENT filters of the earlier
        // inbox did not carry over.
        assertNull(sent.query.get("dateFrom"));
        assertNull(sent.query.get("status"));

        // a filtered inbox pages on with its own filters after another query
        Outcome<Inbox> sentOnly = new Outcome<>();
        // A SENT-only inbox of size 2 is loaded and read before another query is made.
        Oblazo.INSTANCE.getInbox(context(), 0, 2, null, null, new InboxStatus[]{InboxStatus.SENT}, inboxCallback(context(), sentOnly));
        sentOnly.value();
        // This unfiltered query, whose result is discarded, runs between the SENT inbox and its
        // next page. It checks that the SENT inbox's own filters survive another query.
        Oblazo.INSTANCE.getInbox(context(), 0, 3, null, null, null, inboxCallback(context(), new Outcome<>()));
        Outcome<ArrayList<InboxNotification>> sentPage = new Outcome<>();
        sentOnly.value().getNextPage(context(), nextPage(sentPage));
        // Page 1 of the SENT list, 701, 703, 704 and 705, is 704 and 705. Page 1 of all five at
        // size 2 would be 703 and 704.
        assertArrayEquals(new int[]{704, 705}, sentPage.value().stream().mapToInt(InboxNotification::getSendingId).toArray());
    }

    /**
     * Only the newly loaded notifications are stored, not the whole inbox. On failure the Error is
     * wrapped in an ErrorModel so that error() can be checked.
     */
    private static InboxNextPageCallback nextPage(Outcome<ArrayList<InboxNotification>> outcome) {
        return new InboxNextPageCallback(context()) {
            @Override
            public void onSuccess(Inbox inbox, @Nullable ArrayList<InboxNotification> newNotifications) {
                outcome.set(newNotifications);
            }

            @Override
            public void onFail(Error error) {
                outcome.fail(new ErrorModel(error.getErrorCode(), com.oblazo.android.commons.models.ErrorMessage.GENERAL_ERROR, error.getErrorMessage()));
            }
        };
    }

    @Test
    public void oneMessageItsStatusAndSeveralAtOnce() throws Exception {
        loggedIn("stub-app-key", "reader-03");
        Outcome<Inbox> first = new Outcome<>();
        Oblazo.INSTANCE.getInbox(context(), inboxCallback(context(), first));
        Inbox inbox = first.value();

        Outcome<InboxNotification> one = new Outcome<>();
        // A single message is fetched by its sending id, 703.
        inbox.getInfoFromNotification(context(), 703, notificationCallback(one));
        assertEquals("Message 3", one.value().getMessage().getTitle());

        Outcome<InboxNotification> clicked = new Outcome<>();
        inbox.modifyStatusFromNotification(context(), 703, InboxStatus.CLICK, notificationCallback(clicked));
        // The status change is read before fetching again, so the fetch sees the update. The
        // status then comes back as the string "click".
        clicked.value();
        Outcome<InboxNotification> again = new Outcome<>();
        inbox.getInfoFromNotification(context(), 703, notificationCallback(again));
        assertEquals("click", again.value().getStatus());

        Outcome<Boolean> deleted = new Outcome<>();
        // Both 704 and 705 are marked DELETED in one call. A failure sets false instead of
        // failing, so the assertion below receives a plain boolean.
        inbox.massiveEditNotifications(context(), new ArrayList<>(Arrays.asList(704, 705)), InboxStatus.DELETED, new InboxBaseCallback(context()) {
            @Override
            public void onSuccess() {
                deleted.set(true);
            }

            @Override
            public void onFail(Error error) {
                deleted.set(false);
            }
        });
        assertTrue(deleted.value());
        Outcome<Inbox> onlyDeleted = new Outcome<>();
        // Page and size are null and only the DELETED status is used. The query returns exactly
        // the two messages just edited.
        Oblazo.INSTANCE.getInbox(context(), null, null, null, null, new InboxStatus[]{InboxStatus.DELETED}, inboxCallback(context(), onlyDeleted));
        assertArrayEquals(new int[]{704, 705}, sendingIds(onlyDeleted.value().getNotifications()));
    }

    private static InboxNotificationsCallback notificationCallback(Outcome<InboxNotification> outcome) {
        return new InboxNotificationsCallback(context()) {
            @Override
            public void onSuccess(@Nullable InboxNotification inboxNotification) {
                outcome.set(inboxNotification);
            }

            @Override
            public void onError(int errorId, String errorMessage, String descriptionMessage) {
                // Errors are recorded with a null model, so a failure here carries no error
                // detail.
                outcome.fail(null);
            }
        };
    }

    /** A host context that gives the webhook auth config. */
    static class AuthContext extends ContextWrapper implements InboxAuthListener {
        AuthContext(Context base) {
            super(base);
        }

        @Override
        public JSONObject getAuthConfig() {
            try {
                // JSONObject.put declares the checked JSONException, so it is wrapped in an
                // unchecked exception to keep the override without a throws clause.
                return new JSONObject().put("clientId", "host-app");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void webhookModeRenewsAStaleTokenOnceAndRetries() throws Exception {
        // Logs in under the app key that the test uses for webhook auth mode.
        loggedIn("webhook-app-key", "reader-04");
        // A stale token is planted so the first notification request needs a renewal.
        CorePreferenceUtils.setAuthToken(context(), "stale-token");
        // Renewal requests are counted before the inbox call, so only this call's renewals are
        // measured.
        int renewals = server().requests("POST", "/v1/auth/webhook").size();
        Outcome<Inbox> inbox = new Outcome<>();
        Context host = new AuthContext(context());
        // The host context implements InboxAuthListener and can supply the auth config that
        // webhook renewal needs.
        Oblazo.INSTANCE.getInbox(host, inboxCallback(host, inbox));
        assertEquals(5, inbox.value().getCount());
        // Exactly one renewal is made for the stale token.
        assertEquals(renewals + 1, server().requests("POST", "/v1/auth/webhook").size());
        // The last notification GET is the retry. Its bearer token must be the renewed token now
        // stored, not "stale-token".
        PlatformServer.Request retried = server().requests("GET", "/v1/notification").get(server().requests("GET", "/v1/notification").size() - 1);
        assertEquals("Bearer " + CorePreferenceUtils.getAuthToken(context()), retried.authorization);

        // a context that gives no auth config can't use webhook mode
        Outcome<Inbox> refused = new Outcome<>();
        Oblazo.INSTANCE.getInbox(context(), inboxCallback(context(), refused));
        // The description starts with the INBOX_GENERAL_ERROR id because inboxCallback puts the
        // error id first.
        assertTrue(refused.error().getDescriptionMessage().startsWith(String.valueOf(InboxErrorCode.INBOX_GENERAL_ERROR.getErrorId())));
    }

    @Test
    public void callsBeforeLogInAreRefused() throws Exception {
        // Only init runs here, with no logIn, so no external id is stored.
        OblazoPushTest.init();
        Outcome<Integer> inboxError = new Outcome<>();
        Oblazo.INSTANCE.getMessagesCount(context(), new InboxCountersCallback(context()) {
            @Override
            public void onSuccess(@Nullable InboxCounters inboxCounters) {
                inboxError.set(0);
            }

            @Override
            public void onError(int errorId, String errorMessage, String descriptionMessage) {
                // The error id is recorded, and success records 0, so the assertion can tell the
                // two apart.
                inboxError.set(errorId);
            }
        });
        // Without a log-in, the counters call fails with INBOX_EXTERNAL_ID_NO_REGISTERED.
        assertEquals(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED.getErrorId(), inboxError.value());

        Outcome<Customer> customer = new Outcome<>();
        Oblazo.INSTANCE.getCustomer(context(), customerCallback(customer));
        // The customer call also fails before log-in.
        assertNotNull(customer.error());
    }

    public static CustomerCallback customerCallback(Outcome<Customer> outcome) {
        return new CustomerCallback(context()) {
            @Override
            public void onSuccess(Customer customer) {
                outcome.set(customer);
            }

            @Override
            public void onError(@Nullable ErrorModel errorModel) {
                outcome.fail(errorModel);
            }
        };
    }

    @Test
    public void customerFields() throws Exception {
        String externalId = loggedIn("stub-app-key", "buyer-01");
        Outcome<Customer> customer = new Outcome<>();
        Oblazo.INSTANCE.getCustomer(context(), customerCallback(customer));
        // The customer id matches the external id that logIn stored.
        assertEquals(externalId, customer.value().getCustomerId());
        // The application id kept in preferences matches the stub data's application.
        assertEquals("app-1", CorePreferenceUtils.getApplicationId(context()));

        Outcome<Customer> updated = new Outcome<>();
        // Two fields are assigned. The server copy of the customer then holds the city.
        Oblazo.INSTANCE.assignOrUpdateValueToCustomerFields(context(), new JSONObject().put("name", "Ada").put("city", "Turin"), customerCallback(updated));
        updated.value();
        assertEquals("Turin", server().customer(externalId).getJSONObject("fields").getString("city"));

        Outcome<ArrayList<CustomerField>> names = new Outcome<>();
        // The call asks for city and age. Only city comes back, because age was never assigned to
        // this customer.
        Oblazo.INSTANCE.getCustomerInformation(context(), new ArrayList<>(Arrays.asList("city", "age")), new CustomerFieldCallback(context()) {
            @Override
            public void onSuccess(ArrayList<CustomerField> fields) {
                names.set(fields);
            }

            @Override
            public void onError(@Nullable ErrorModel errorModel) {
                names.fail(errorModel);
            }
        });
        assertEquals(1, names.value().size());
        assertEquals("city", names.value().get(0).getCustomerFieldKey());

        Outcome<Customer> removed = new Outcome<>();
        // Deleting city removes the key from the server's field map, not just its value.
        Oblazo.INSTANCE.deleteValuesFromCustomerFields(context(), new ArrayList<>(Arrays.asList("city")), customerCallback(removed));
        removed.value();
        assertFalse(server().customer(externalId).getJSONObject("fields").has("city"));
    }
}
