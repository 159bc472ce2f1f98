/*
 * Starts the app as its host does: from the launcher screen, with the server and board stand-ins,
 * printing each screen that opens and drawing it to target/screens/. It ends at the first screen
 * that waits for the user. Run: mvn -B test -Dtest=stubs.Start
 */
package stubs;

import com.dalrito.sodahome.LoginActivity;
import com.dalrito.sodahome.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Host.shots = new File("target/screens");
        Host.start();
        Host.open(LogoActivity.class, null);
        LoginActivity login = Host.await(LoginActivity.class, 20000);
        Host.load(login.findViewById(com.soda40.R.id.web));
    }
}
