/*
 * Wires the app's interfaces to their implementations for RoboGuice. The constructor starts the
 * leap library with the context before configure runs, so the manager bound as an instance is
 * already set up. The feeding, messaging and virtual-tables managers and the drawer click listener
 * get one instance per injector. The service bindings take their scope from the implementing
 * class: the @Singleton ones, such as the account, authenticator and catalogs services, are
 * shared, while LFCampaignDataImpl, which has no scope, is built anew for each injection.
 */
package com.nordenia.stencil.app;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.feeding.api.FeedingModuleManager;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.virtualtables.VirtualTablesModuleManager;
import com.nordenia.stencil.lib.core.account.AccountService;
import com.nordenia.stencil.lib.core.account.AccountServiceImpl;
import com.nordenia.stencil.lib.core.analytics.LFCampaignData;
import com.nordenia.stencil.lib.core.analytics.LFCampaignDataImpl;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorServiceImpl;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.CatalogsServiceImpl;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.commons.CommonsServiceImpl;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.DirectorServiceImpl;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogServiceImpl;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.messages.MessagesServiceImpl;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.polls.PollsServiceImpl;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.ResourcesServiceImpl;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.menu.FactoryMenu;

/**
 * The app's object wiring, named by the string array roboguice_modules. RoboGuice creates it with
 * the application context, which the leap library gets here before anything is injected.
 */
public class AppModule extends AbstractModule {

    public AppModule(Context context) {
        // Must run before configure, because the first binding below calls
        // MobileLibraryFactory.getInstance() while the module is being configured.
        MobileLibraryFactory.init(context);
    }

    @Override
    protected void configure() {
        bind(MobileLibraryManager.class).toInstance(MobileLibraryFactory.getInstance());
        // These are bound to themselves with no target class, so Guice builds each from its own
        // constructor, once per injector.
        bind(FeedingModuleManager.class).in(Singleton.class);
        bind(MessagingModuleManager.class).in(Singleton.class);
        bind(VirtualTablesModuleManager.class).in(Singleton.class);
        // Each service below is built through its implementation's constructor, whose @Inject
        // parameters, such as the MobileLibraryManager bound above, come from this module.
        bind(AuthenticatorService.class).to(AuthenticatorServiceImpl.class);
        bind(AccountService.class).to(AccountServiceImpl.class);
        bind(CatalogsService.class).to(CatalogsServiceImpl.class);
        bind(CommonsService.class).to(CommonsServiceImpl.class);
        bind(ResourcesService.class).to(ResourcesServiceImpl.class);
        bind(MessagesService.class).to(MessagesServiceImpl.class);
        bind(PollsService.class).to(PollsServiceImpl.class);
        bind(DynamicCatalogService.class).to(DynamicCatalogServiceImpl.class);
        bind(DirectorService.class).to(DirectorServiceImpl.class);
        bind(LFCampaignData.class).to(LFCampaignDataImpl.class);
        bind(FactoryMenu.class).to(FactoryMenuImpl.class);
        // Scoped here, so every injection of the listener, across all drawer rows, gets the same
        // instance.
        bind(DrawerItemClickListener.class).to(DrawerItemClickListenerImpl.class).in(Singleton.class);
        bind(com.nordenia.deeplink.DeepLinkCallback.class).to(com.nordenia.deeplink.DeepLinkActions.class);
        bind(com.nordenia.stencil.profiling.core.interfaces.ProfilingInfoInterface.class).to(com.nordenia.stencil.profiling.core.ProfilingInfo.class);
    }
}
