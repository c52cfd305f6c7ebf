/*
 * onCreate starts the process-wide pieces in order: native library loading, Fresco's image
 * pipeline, the notification channel, then one NotificationHandler and one NotificationCoordinator
 * that the getters hand out. The same object is the ReactApplication, which gives React Native the
 * packages carrying the app's native modules. Crash reporters, analytics and image loaders are
 * built anew on each call instead.
 */
package fi.melrivia.uutisvahti;

import android.app.Application;
import android.app.NotificationManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import fi.melrivia.uutisvahti.notifications.ImageLoader;
import fi.melrivia.uutisvahti.notifications.NotificationCoordinator;
import fi.melrivia.uutisvahti.notifications.NotificationHandler;
import fi.melrivia.uutisvahti.notifications.NotificationsKt;
import fi.melrivia.uutisvahti.notifications.rn.UvPushNotificationsPackage;
import fi.melrivia.uutisvahti.userId.UserIdentifierPackage;

import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native runs the bundled JavaScript and shows no
            // developer menu.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage must stay first. Harness checks that, and it reads the remaining
            // packages as the app's own, in this order.
            return Arrays.asList(
                    new MainReactPackage(),
                    new UvPushNotificationsPackage(),
                    new UserIdentifierPackage()
            );
        }
    };

    private NotificationHandler notificationHandler;
    private NotificationCoordinator notificationCoordinator;

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader is initialised first, before Fresco or React Native load any native library.
        SoLoader.init(this, false);
        // A pipeline in Java alone: notification images need no native decoding.
        ImagePipelineConfig.Builder imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        imagePipelineConfig.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, imagePipelineConfig.build());
        // This runs on every start, so the default channel exists before any notification is
        // posted. AppStartTest shows it also deletes any other channel.
        NotificationsKt.createNotificationChannel(this);

        // These are built once per process, and the getters below return these same instances.
        notificationHandler = new NotificationHandler(this);
        notificationCoordinator = new NotificationCoordinator(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    public NotificationCoordinator getNotificationCoordinator() {
        return notificationCoordinator;
    }

    public ErrorReporter createCrashReporter() {
        return new ErrorReporter();
    }

    public Analytics getAnalytics() {
        return new Analytics(this);
    }

    public NotificationManager getNotificationManager() {
        return getSystemService(NotificationManager.class);
    }

    public ImageLoader createImageLoader() {
        // Hands the loader Kotlin's IO dispatcher, the pool meant for blocking work such as
        // network reads.
        return new ImageLoader(Dispatchers.getIO());
    }
}
