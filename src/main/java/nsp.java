/*
 * Launches the application by showing a new ScoreTrainer as the current screen.
 */
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;

public class nsp extends IApplication {
    public void start() {
        Display.setCurrent(new ScoreTrainer());
    }
}
