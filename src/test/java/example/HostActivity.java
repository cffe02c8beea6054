/*
 * A minimal activity whose only content is one TextView; HostExample builds it to act as the
 * host's screen.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The host app's own screen. */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Host app");
        setContentView(text);
    }
}
