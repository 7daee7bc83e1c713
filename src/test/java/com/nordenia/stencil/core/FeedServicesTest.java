/*
 * Starts the director against the test server and checks what the feed services then expose:
 * catalog unread badges, documents and videos by category, polls, settings, brand images and
 * messages. One observer records each notification's data in order. It is registered before start
 * so the notifications raised while feeds load are captured. Marking items as read is checked
 * through both the service queries and the latest notification.
 */
package com.nordenia.stencil.core;

import com.google.inject.Injector;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.commons.entity.Setting;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.messages.entity.Message;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.polls.entity.Poll;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the screens and the drawer read once the director has brought the server's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedServicesTest {

    private Injector injector;
    /**
     * Notification data in arrival order. The tests read the last entry or check whether a value
     * is present.
     */
    private final List<Object> notified = new ArrayList<Object>();
    private final Observer observer = new Observer() {
        public void update(Observable observable, Object data) {
            notified.add(data);
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns a failed start into an AssertionError carrying the error's description, so a feed test
     * never runs on a failed start.
     */
    private void start() {
        injector.getInstance(DirectorService.class).start(new StartCallback() {
            public void startSuccess() {
            }

            public void startFailed(LeapError error) {
                throw new AssertionError(error.description);
            }
        });
    }

    @Test
    public void catalogBadgeCountsAndClearsUnread() {
        CatalogsService catalogs = injector.getInstance(CatalogsService.class);
        catalogs.registerObserver(observer);
        start();

        // The notification's count is of unread catalogs: it equals the total while none has been
        // read, and 0 after all are marked.
        CatalogsService.Notification last = (CatalogsService.Notification) notified.get(notified.size() - 1);
        assertEquals(catalogs.countCatalogs(), last.getCount());
        assertTrue(last.getCount() >= 3);
        assertTrue(last.hasUnread());
        assertFalse(last.isDownloading());
        for (Catalog catalog : catalogs.getCatalogs()) {
            // Marking is by asset name. Each call can notify, so the newest notification reflects
            // the last mark.
            catalogs.setAsReaded(catalog.getContent().assetname);
        }
        last = (CatalogsService.Notification) notified.get(notified.size() - 1);
        assertEquals(0, last.getCount());
        assertFalse(last.hasUnread());
        assertFalse(catalogs.hasUnreadedCatalog());
    }

    @Test
    public void documentsAndVideosByCategoryWithUnreadFlags() {
        ResourcesService resources = injector.getInstance(ResourcesService.class);
        resources.registerObserver(Type.VIDEO, observer);
        start();

        // Video observers are notified with the type itself as data.
        assertTrue(notified.contains(Type.VIDEO));
        assertTrue(resources.count(Type.DOCUMENT) >= 2);
        // The combined type counts exactly the documents plus the videos.
        assertEquals(resources.count(Type.DOCUMENT) + resources.count(Type.VIDEO), resources.count(Type.DOCUMENT_AND_VIDEO));
        List<Category> videos = resources.getCategories(Type.VIDEO);
        assertTrue(videos.size() >= 2);
        // Takes the first resource of the first category. Both its file and its preview must be on
        // disk.
        Resource video = videos.get(0).getResources().get(0);
        assertEquals(Type.VIDEO, video.getType());
        assertTrue(new File(video.getFilePath()).exists());
        assertTrue(new File(video.getPreviewImagePath()).exists());
        assertTrue(resources.hasUnreaded(Type.VIDEO));

        for (Category category : videos) {
            for (Resource each : category.getResources()) {
                // Marking is by asset id and per type, so documents stay unread after every video
                // is read.
                resources.setAsReaded(Type.VIDEO, each.getContent().assetId);
            }
        }
        assertFalse(resources.hasUnreaded(Type.VIDEO));
        assertTrue(resources.hasUnreaded(Type.DOCUMENT));
    }

    @Test
    public void pollsSettingsBrandAndMessages() {
        PollsService polls = injector.getInstance(PollsService.class);
        CommonsService commons = injector.getInstance(CommonsService.class);
        MessagesService messages = injector.getInstance(MessagesService.class);
        polls.registerFeedsObserver(observer);
        // findPolls gives null, not an empty list, while no poll is pending. The same null is
        // expected once all polls are answered.
        assertNull(polls.findPolls());
        start();

        assertTrue(notified.contains("Poll"));
        for (Poll poll : polls.findPolls()) {
            assertTrue(poll.getOptions().size() > 1);
            // Answering with the first option is enough to remove the poll from the pending ones.
            polls.answerPoll(poll.getId(), poll.getOptions().get(0));
        }
        assertNull(polls.findPolls());

        String paymentsUrl = null;
        for (Setting setting : commons.getSettings()) {
            // Scans every setting. If the key appeared twice, the last value would win.
            if (setting.key.equals("PaymentsNetworkUrl")) {
                paymentsUrl = setting.value;
            }
        }
        assertEquals("http://127.0.0.1:18080/ipayment", paymentsUrl);
        assertTrue(new File(commons.getImagePath("DSA_Brand", "stencil_actionbar.png")).exists());
        // An image name missing from the brand folder yields null rather than a path.
        assertNull(commons.getImagePath("DSA_Brand", "missing.png"));

        assertTrue(messages.count() >= 1);
        assertTrue(messages.hasUnreaded());
        for (Message message : messages.getMessages()) {
            // Each message is marked by id. Unread must be false only once all are marked.
            messages.setAsReaded(message.getId());
        }
        assertFalse(messages.hasUnreaded());
    }
}
