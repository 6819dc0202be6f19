package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * Input form.
 */

public class InputForm extends Form implements CommandListener {
	// Constructor.
	public InputForm() {
		// Setup screen and entries.
		super(StringTable.getString(35));

		phoneNumberField = new TextField(
		// Entry title.
				StringTable.getString(38), null, //
				// Text input size.
				20,
				// Input constraints.
				TextField.PHONENUMBER);

		// Initial text is string 39 and the maximum size is its length, so the user can never type
		// a longer value than that default.
		passwordField = new TextField(null, //
				StringTable.getString(39), //
				// Maximum size is the length of the initial text.
				StringTable.getString(39).length(),
				// Input constraints.
				TextField.SENSITIVE);

		append(phoneNumberField);
		append(passwordField);

		// Setup command buttons.
		confirmCommand = new Command(StringTable.getString(36),
				Command.ITEM, 1);
		cancelCommand = new Command(StringTable.getString(37),
				Command.ITEM, 2);
		addCommand(confirmCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	} // public InputForm()

	// Command listener implementation.
	// Javadoc: @see javax.microedition.lcdui.CommandListener#commandAction( javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable )
	public void commandAction(Command _cmd, Displayable _main) {
		// Commands are matched by identity, so only these two instances are handled; any other
		// command is ignored.
		if (_cmd == confirmCommand) {
			// Return to the game screen.
			JJMIDlet.setDisplayable(JJMIDlet.gameScreen);

			// Sets the selection back to -1, its starting value, before the background thread
			// starts; this call also repaints.
			MenuItem.setSelectedIndex(-1);

			// Continue in a background thread.
				new RefreshThread(this).start();
		} else if (_cmd == cancelCommand) {
			// Return to the game screen.
			JJMIDlet.setDisplayable(JJMIDlet.gameScreen);

			// Select menu item 1.
			MenuItem.setSelectedIndex(1);
		} // else -> unknown command
	} // public void commandAction( Command _cmd, Displayable _main )

	// Member definitions.
	public Command confirmCommand = null;
	public Command cancelCommand = null;
	public TextField phoneNumberField = null;
	public TextField passwordField = null;
} // public class InputForm extends Form
