/*
 * Exposes setUserId to React Native JavaScript as the module "UserIdentifier", writing the id
 * through UserIdRepository.
 */
package fi.melrivia.uutisvahti.userId;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class UserIdentifierModule extends ReactContextBaseJavaModule {
    private UserIdRepository userIdRepository;

    @Override
    public String getName() {
        return "UserIdentifier";
    }

    UserIdentifierModule(ReactApplicationContext context) {
        super(context);
        // The repository is built on the React application context, so writes go to that context's
        // preferences.
        this.userIdRepository = new UserIdRepository(context);
    }

    /**
     * Only writing is exposed; JavaScript cannot read the id back through this module.
     */
    @ReactMethod
    public void setUserId(String userId) {
        this.userIdRepository.saveUserId(userId);
    }
}
