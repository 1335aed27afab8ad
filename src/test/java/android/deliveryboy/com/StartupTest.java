package android.deliveryboy.com;

import static org.junit.Assert.assertEquals;

import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.activity.Login;
import android.widget.TextView;

import org.junit.Test;

/** J1: start-up from the launcher. */
public class StartupTest extends AppTestBase {

    @Test
    public void newUserReachesLogin() {
        launch(null, Login.class);
    }

    @Test
    public void savedLoginOpensHomeWithTheRider() {
        savedLogin(EMAIL, PASSWORD);
        HomeActivity home = launch(null, HomeActivity.class);
        assertEquals("Sam Rider", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }
}
