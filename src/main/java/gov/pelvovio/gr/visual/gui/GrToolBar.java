/*
 * Builds a toolbar with one button per Action, in list order, then stacks the buttons vertically.
 */
package gov.pelvovio.gr.visual.gui;

import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JToolBar;

public class GrToolBar extends JToolBar
{
	public GrToolBar (List actions)
	{
		for (int i = 0; i < actions.size (); i++)
		{
			// Every list element must be an Action, or this cast throws.
			Action action = (Action) actions.get (i);

			add (action);
		}

		setLayout (new BoxLayout(this, BoxLayout.Y_AXIS));
	}
}
