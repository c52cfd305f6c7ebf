/*
 * Hosts the React Native root component whose registered name it returns.
 */
package fi.melrivia.uutisvahti;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    /**
     * The name of the component that the app's JavaScript registers.
     */
    @Override
    protected String getMainComponentName() {
        return "Uutisvahti";
    }
}
