/*
 * Creates and holds the app-wide objects: the database, analytics, repositories, subscription and
 * config managers, and a shared coroutine scope. Each is behind a DoubleCheck provider, so it is
 * built on the first get() and the same instance is returned afterwards, also across threads. The
 * constructor wires providers that read one another lazily, so building one object pulls in what
 * it needs. The accessors and injectObriNoApplication hand out these instances, and
 * retainedComponentBuilder starts the per-activity chain.
 */
package app.injection;

import android.content.Context;

import androidx.room.Room;

import analytics.EventTracker;
import app.chat.repository.ChatRepository;
import app.chathistory.repository.ChatHistoryRepository;
import app.translation2.TranslationRepository;
import f7.LanguageRepository;
import lorvario.repository.AiFriendsRepository;
import model.TaskCategory;
import repository.ProfileRepository;
import app.repository.AppRepository;
import app.service.ChatRedAIServiceImpl;
import app.subscription.SubscriptionManager;
import app.subscription.repository.SubscriptionRepository;
import app.user.firstuse.UserRepository;
import com.obrino.ObriNoApplication;
import com.obrino.ObriNoDatabase;
import config.ChatConfigManager;
import config.ProxyManager;
import config.ProxyTester;
import config.TokenManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.internal.DoubleCheck;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The application component: one instance of each app-wide object, created on first use.
 */
public final class ApplicationComponent implements dagger.hilt.internal.GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {
  public final Context context;

  /**
   * The app scope uses a SupervisorJob, so one failing child coroutine does not cancel the others,
   * and it runs on Dispatchers.Default unless a launch says otherwise.
   */
  public final Provider<CoroutineScope> appScopeProvider = DoubleCheck.provider(
      () -> CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault())));

  public final Provider<ObriNoDatabase> databaseProvider;

  public final Provider<EventTracker> eventTrackerProvider;

  /**
   * AbValues and TokenManager need nothing from the constructor, so their providers are set as the
   * fields initialize.
   */
  public final Provider<AbValues> abValuesProvider = DoubleCheck.provider(AbValues::new);

  public final Provider<AppRepository> appRepositoryProvider;

  public final Provider<ChatConfigManager> chatConfigManagerProvider;

  public final Provider<UserRepository> userRepositoryProvider;

  public final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  public final Provider<SubscriptionManager> subscriptionManagerProvider;

  public final Provider<ChatRepository> chatRepositoryProvider;

  public final Provider<ChatHistoryRepository> chatHistoryRepositoryProvider;

  public final Provider<TranslationRepository> translationRepositoryProvider;

  public final Provider<LanguageRepository> languageRepositoryProvider;

  public final Provider<AiFriendsRepository> aiFriendsRepositoryProvider;

  public final Provider<ProfileRepository> profileRepositoryProvider;

  public final Provider<TokenManager> tokenManagerProvider = DoubleCheck.provider(TokenManager::new);

  public final Provider<ProxyManager> proxyManagerProvider;

  public ApplicationComponent(Context context) {
    this.context = context;
    // The database is built for obrino.db with migrations from 1 to 2, 2 to 3 and 3 to 4. With no
    // destructive fallback set, Room fails on a stored version that has no path through these
    // migrations rather than dropping data.
    databaseProvider = DoubleCheck.provider(() -> Room.databaseBuilder(context, ObriNoDatabase.class, "obrino.db")
        .addMigrations(ObriNoDatabase.Companion.getMigration1To2(), ObriNoDatabase.Companion.getMigration2To3(),
            ObriNoDatabase.Companion.getMigration3To4())
        .build());
    eventTrackerProvider = DoubleCheck.provider(() -> new EventTracker(context));
    appRepositoryProvider = DoubleCheck.provider(() -> new AppRepository(context, abValuesProvider.get(),
        databaseProvider.get().getStatsDao()));
    chatConfigManagerProvider = DoubleCheck.provider(() -> new ChatConfigManager(context));
    // UserRepository gets the shared app scope and a ChatRedAIServiceImpl created here rather than
    // taken from a provider.
    userRepositoryProvider = DoubleCheck.provider(() -> new UserRepository(context, appScopeProvider.get(), new ChatRedAIServiceImpl()));
    subscriptionRepositoryProvider = DoubleCheck.provider(() -> new SubscriptionRepository(context));
    // The first get() of the SubscriptionManager also builds the subscription repository, the user
    // repository with the app scope, and the event tracker, if they do not exist yet.
    subscriptionManagerProvider = DoubleCheck.provider(() -> new SubscriptionManager(context,
        subscriptionRepositoryProvider.get(), userRepositoryProvider.get(), eventTrackerProvider.get()));
    chatRepositoryProvider = DoubleCheck.provider(() -> new ChatRepository(context, chatConfigManagerProvider.get(),
        databaseProvider.get().getChatDao(), databaseProvider.get().getRoomDao(), chatConfigManagerProvider.get(),
        databaseProvider.get().getStatsDao(), subscriptionRepositoryProvider.get()));
    chatHistoryRepositoryProvider = DoubleCheck.provider(() -> new ChatHistoryRepository(
        databaseProvider.get().getStatsDao(), databaseProvider.get().getRoomDao()));
    translationRepositoryProvider = DoubleCheck.provider(() -> new TranslationRepository(context,
        databaseProvider.get().getTranslationDao()));
    languageRepositoryProvider = DoubleCheck.provider(() -> new LanguageRepository(context));
    aiFriendsRepositoryProvider = DoubleCheck.provider(() -> new AiFriendsRepository(context,
        databaseProvider.get().getLorvaRioChatDao()));
    // Task categories are read from assets when the profile repository is first requested, not
    // when the component is built.
    profileRepositoryProvider = DoubleCheck.provider(() -> new ProfileRepository(
        new ProfileRepository.TaskSource(readTasks(context))));
    proxyManagerProvider = DoubleCheck.provider(() -> new ProxyManager(appScopeProvider.get(), new ProxyTester(),
        appRepositoryProvider.get()));
  }

  /** The AI task categories that ship in assets/ai_tasks.json. */
  private static List<TaskCategory> readTasks(Context context) {
    // The reader decodes the asset as UTF-8 and is closed by try-with-resources whether parsing
    // succeeds or not.
    try (Reader reader = new InputStreamReader(context.getAssets().open("ai_tasks.json"), StandardCharsets.UTF_8)) {
      // Gson returns null for an empty document, while a missing or unreadable asset yields an
      // empty list instead.
      return new Gson().fromJson(reader, new TypeToken<List<TaskCategory>>() {}.getType());
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }

  public AppRepository appRepository() {
    return appRepositoryProvider.get();
  }

  public UserRepository userRepository() {
    return userRepositoryProvider.get();
  }

  public EventTracker eventTracker() {
    return eventTrackerProvider.get();
  }

  public SubscriptionManager subscriptionManager() {
    return subscriptionManagerProvider.get();
  }

  /**
   * Fills the application's fields from the same cached instances the accessors return, so the
   * application and the other callers of these accessors share one SubscriptionManager, set of
   * repositories and event tracker.
   */
  public void injectObriNoApplication(ObriNoApplication application) {
    application.subscriptionManager = subscriptionManagerProvider.get();
    application.appRepository = appRepository();
    application.userRepository = userRepository();
    application.eventTracker = eventTracker();
    application.appScope = appScopeProvider.get();
  }

  /** No module disables Hilt's fragment getContext fix. */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.emptySet();
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call returns a builder that makes a new activity-retained component bound to this
    // application component.
    return () -> new ActivityRetainedCImpl(this);
  }
}
