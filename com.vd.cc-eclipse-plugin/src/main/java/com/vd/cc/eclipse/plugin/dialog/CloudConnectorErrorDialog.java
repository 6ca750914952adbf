/*
 * Shows an error dialog for a server reference node. The constructor picks a headline from the
 * type of the node's stored error, and createDialogArea adds collapsible sections: one for a Cloud
 * Connector error id, and others for the error, warning and info messages summed over generator
 * nodes. The message sections fill their text only when they are being opened, and one listener
 * shared by every section collapses the other sections when one expands. Shell moves and resizes
 * are cached and written to the plugin's dialog settings on close, so the next dialog can restore
 * its position and size. ErrorDialogAction runs an action's work, stores any thrown exception on
 * the node and opens this dialog.
 */
package com.vd.cc.eclipse.plugin.dialog;

import com.gs.vd.eclipse.core.dialog.ResizableDialog;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ServerReferenceNode;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.communication.exception.PaymentException;
import com.vd.communication.exception.TermsAndConditionException;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledFormText;
import org.jenerateit.util.StringTools;

/**
 * Dialog that describes an error that has occurred while executing Cloud Connector operations.
 * 
 */
public class CloudConnectorErrorDialog extends IconAndMessageDialog {

	/**
	 * Node whose error and generator messages are shown; it is read again by getImage and by the
	 * message sections after construction.
	 */
	private final ServerReferenceNode<?, ?> node;
	/**
	 * Last shell bounds seen by the control listener. It stays null if the shell was never moved
	 * or resized, and then close saves nothing.
	 */
	private Rectangle cachedDialogBounds = null;

	/**
	 * Creates the dialog for the node and returns the window return code from open.
	 */
	public static int openErrorDialog(Shell parentShell, ServerReferenceNode<?, ?> node) {
	    CloudConnectorErrorDialog dialog = new CloudConnectorErrorDialog(parentShell, node);
		return dialog.open();
	}

	/**
	 * The branches are tested top to bottom, so an error that matches several of these types gets
	 * the message of the first branch that matches.
	 */
	private CloudConnectorErrorDialog(Shell parentShell, ServerReferenceNode<?, ?> node) {
        super(parentShell);

        // With no error, a neutral message is used, and getImage shows the info icon instead of
        // the error icon.
        if (node.getError() == null) {
            this.message = Messages.CloudConnectorErrorDialog_0;
        }
        else if (IOException.class.isInstance(node.getError())) {
            // I/O failures add the exception's own text on a second line after the headline.
            this.message = Messages.CloudConnectorErrorDialog_1 + StringTools.NEWLINE + node.getError().getMessage();
        }
        else if (SecurityException.class.isInstance(node.getError())) {
            this.message = Messages.CloudConnectorErrorDialog_2;
        }
        else if (PaymentException.class.isInstance(node.getError())) {
            this.message = Messages.CloudConnectorErrorDialog_12;
        }
        else if (TermsAndConditionException.class.isInstance(node.getError())) {
            this.message = Messages.CloudConnectorErrorDialog_13;
        }
        else if (CloudConnectorException.class.isInstance(node.getError())) {
            // The detail text is appended after ": " only if it has text, so a null or blank
            // message leaves the bare headline; a message "quota" gives the headline followed by
            // ": quota".
            StringBuffer sb = new StringBuffer(Messages.CloudConnectorErrorDialog_3);

            if (StringTools.isText(node.getError().getMessage())) {
                sb.append(": ").append(node.getError().getMessage());
            }

            this.message = sb.toString();
        }
        else if (DataNotAvailableException.class.isInstance(node.getError())) {
            this.message = Messages.CloudConnectorErrorDialog_4;
        }
        else {
            // Any other error type ends up here, with its message on a second line.
            this.message = Messages.CloudConnectorErrorDialog_5 + StringTools.NEWLINE + node.getError().getMessage();
        }

        this.node = node;

        // Adds resize and maximize to the shell style; this must happen before open creates the
        // shell to take effect.
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);

        newShell.setText(Messages.CloudConnectorErrorDialog_6);

        // The bounds are captured while the shell is alive because super.close disposes it, and
        // close needs them afterwards to save them.
        newShell.addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
                updateCachedBounds();
            }

            public void controlResized(ControlEvent e) {
                updateCachedBounds();
            }

            private void updateCachedBounds() {
                cachedDialogBounds = getShell().getBounds();
            }
        });
    }

    /**
     * Returns the settings section named after this class, and creates it on first use so loading
     * and saving always get a section.
     */
    private IDialogSettings getDialogSettings() {

        IDialogSettings settings = Activator.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(CloudConnectorErrorDialog.class.getName());

        if (section == null) {
            section = settings.addNewSection(CloudConnectorErrorDialog.class.getName());
        }

        return section;
    }

    /**
     * A saved position is clamped so a window of the initial size stays on the display. For a
     * display at 0,0 of 1920x1080 and a size of 600x400, a saved x of 1500 becomes maxX 1320, and
     * a saved y of -50 becomes 0. If the size is larger than the display, the second clamp wins
     * and the left or top edge is placed at the display edge.
     */
    @Override
    protected Point getInitialLocation(Point initialSize) {

        Rectangle displayBounds = getShell().getDisplay().getBounds();
        Rectangle savedBounds = ResizableDialog.loadBounds(this.getDialogSettings());

        if (savedBounds != null) {
            int maxX = displayBounds.x + displayBounds.width - initialSize.x;
            int maxY = displayBounds.y + displayBounds.height - initialSize.y;

            int x = savedBounds.x > maxX ? maxX : savedBounds.x;
            int y = savedBounds.y > maxY ? maxY : savedBounds.y;

            x = x < displayBounds.x ? displayBounds.x : x;
            y = y < displayBounds.y ? displayBounds.y : y;

            return new Point(x, y);
        }
        else {
            return super.getInitialLocation(initialSize);
        }
    }

    /**
     * With saved bounds, each side is the larger of the preferred and saved size, and the
     * preferred height gets 150 extra pixels. A preferred size of 400x200 and a saved size of
     * 350x300 give 400x350. Without saved bounds, the preferred size is used as it is, with no
     * extra height.
     */
    @Override
    protected Point getInitialSize() {

        Point preferedSize = this.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Rectangle savedSize = ResizableDialog.loadBounds(this.getDialogSettings());

        if (savedSize != null) {
            return new Point(preferedSize.x < savedSize.width ? savedSize.width : preferedSize.x, (preferedSize.y + 150) < savedSize.height ? savedSize.height : preferedSize.y + 150);
        }
        else {
            return preferedSize;
        }
    }

    /**
     * Bounds are saved only if the close succeeded and a move or resize was recorded.
     */
    @Override
    public boolean close() {
        boolean closed = super.close();

        if (closed && this.cachedDialogBounds != null) {
            ResizableDialog.saveBounds(this.getDialogSettings(), this.cachedDialogBounds);
        }

        return closed;
    }

    @Override
	protected Image getImage() {
	    if (this.node.getError() != null) {
		    return getErrorImage();
	    }
	    else {
	        return getInfoImage();
	    }
	}

	/**
	 * The message area comes first. The sections then go into a composite that spans two columns
	 * and takes up the extra space in both directions.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

	    this.createMessageArea(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = super.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = super.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = super.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = super.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

		composite.setLayoutData(gd);
		applyDialogFont(composite);

		// only one section is expanded at a time
		IExpansionListener expansionListener = new ExpansionAdapter() {
			// When a section opens, every other ExpandableComposite child is set to collapsed. The
			// layout is redone on both opening and closing so the grid gives out the space again.
			public void expansionStateChanged(ExpansionEvent e) {
			    if (e.getState() == true) {
			        for (Control c : composite.getChildren()) {
			            if (ExpandableComposite.class.isInstance(c) && e.getSource() != c) {
			                ExpandableComposite.class.cast(c).setExpanded(!e.getState());
			            }
			        }
			    }

				composite.layout(true);
			}
		};

        // The toolkit is disposed together with the composite, so its resources are released when
        // the dialog area goes away.
        FormToolkit toolkit = new FormToolkit(this.getShell().getDisplay());
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
            }
        });

        CloudConnectorException cce = null;

        // The error id section appears only for a CloudConnectorException that has a non-null
        // error id.
        if (CloudConnectorException.class.isInstance(node.getError())) {
            cce = CloudConnectorException.class.cast(node.getError());

            if (cce.getErrorId() != null) {
                ExpandableComposite errorBox = toolkit.createExpandableComposite(composite, ExpandableComposite.TITLE_BAR | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.TWISTIE);
                errorBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
                errorBox.setText(Messages.CloudConnectorErrorDialog_7);

                FormText msg = toolkit.createFormText(errorBox, false);
                msg.setSize(SWT.DEFAULT, 150);
                // The two false flags make FormText show the bound text as plain text, without
                // parsing tags or turning URLs into links.
                msg.setText(NLS.bind(Messages.CloudConnectorErrorDialog_8, cce.getErrorId()), false, false);

                errorBox.setClient(msg);
                errorBox.addExpansionListener(expansionListener);
            }
        }

        // The text is built in expansionStateChanging while the section is being opened, under a
        // busy cursor, so long message lists are formatted only when viewed. It is rebuilt each
        // time the section reopens.
        if (this.hasErrors()) {
            ExpandableComposite errorBox = this.addMessageSection(composite, Messages.CloudConnectorErrorDialog_9, toolkit);
            errorBox.addExpansionListener(expansionListener);
            errorBox.addExpansionListener(new ExpansionAdapter() {
                public void expansionStateChanging(ExpansionEvent e) {
                    if (e.getState() == true) {
                        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
                           public void run() {
                               ScrolledFormText.class.cast(errorBox.getClient()).setText(getTextContent(node.getErrors()));
                           }
                        });
                    }
                }
            });
        }

        if (this.hasWarnings()) {
            ExpandableComposite warningBox = this.addMessageSection(composite, Messages.CloudConnectorErrorDialog_10, toolkit);
            warningBox.addExpansionListener(expansionListener);
            warningBox.addExpansionListener(new ExpansionAdapter() {
                public void expansionStateChanging(ExpansionEvent e) {
                    if (e.getState() == true) {
                        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
                           public void run() {
                               ScrolledFormText.class.cast(warningBox.getClient()).setText(getTextContent(node.getWarnings()));
                           }
                        });
                    }
                }
            });
        }

        // Added after the error and warning sections, so the sections appear in that order from
        // top to bottom.
        if (this.hasInfos()) {
            ExpandableComposite infoBox = this.addMessageSection(composite, Messages.CloudConnectorErrorDialog_11, toolkit);
            infoBox.addExpansionListener(expansionListener);
            infoBox.addExpansionListener(new ExpansionAdapter() {
                public void expansionStateChanging(ExpansionEvent e) {
                    BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
                       public void run() {
                           ScrolledFormText.class.cast(infoBox.getClient()).setText(getTextContent(node.getInfos()));
                       }
                    });
                }
            });
        }

		return parent;
	}

	/**
	 * Creates a collapsed titled section with a 150-pixel height hint and a scrolling form text
	 * client in the toolkit's colors. Its content stays empty until an expansion listener sets it.
	 */
	private ExpandableComposite addMessageSection(Composite parent, String title, FormToolkit toolkit) {
	    ExpandableComposite section = toolkit.createExpandableComposite(parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.TWISTIE);
	    GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
	    gd.heightHint = 150;
        section.setLayoutData(gd);
        section.setText(title);

        ScrolledFormText text = new ScrolledFormText(section, SWT.V_SCROLL | SWT.H_SCROLL, true);

        text.setBackground(toolkit.getColors().getBackground());
        text.setForeground(toolkit.getColors().getForeground());

        section.setClient(text);

        return section;
	}

	/**
	 * OK is the only button and the default one.
	 */
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
        this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

	/**
	 * For a ProjectNode, the error counts of all its generators are summed, so counts of 0 and 2
	 * give 2 and the result is true. A GeneratorNode uses its own count, and any other node type
	 * yields false, so that section is left out.
	 */
	private boolean hasErrors() {

	    if (ProjectNode.class.isInstance(this.node)) {
	        int messages = 0;
	        for (GeneratorNode gn : ProjectNode.class.cast(this.node).getGenerators()) {
	           messages += gn.getErrorMessages();
        }
        if (messages > 0) {
	           return true;
	        }
	        else {
	           return false;
	        }
	    }
	    else if (GeneratorNode.class.isInstance(this.node)) {
	        if (GeneratorNode.class.cast(this.node).getErrorMessages() > 0) {
	            return true;
	        }
	        else {
	            return false;
	        }
	    }
	    else {
	        return false;
	    }
	}

    /**
     * Same rule as hasErrors, using warning counts.
     */
    private boolean hasWarnings() {

        if (ProjectNode.class.isInstance(this.node)) {
            int messages = 0;
            for (GeneratorNode gn : ProjectNode.class.cast(this.node).getGenerators()) {
               messages += gn.getWarningMessages();
            }
            if (messages > 0) {
               return true;
            }
            else {
               return false;
            }
        }
        else if (GeneratorNode.class.isInstance(this.node)) {
            if (GeneratorNode.class.cast(this.node).getWarningMessages() > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Same rule as hasErrors, using info counts.
     */
    private boolean hasInfos() {

        if (ProjectNode.class.isInstance(this.node)) {
            int messages = 0;
            for (GeneratorNode gn : ProjectNode.class.cast(this.node).getGenerators()) {
               messages += gn.getInfoMessages();
            }
            if (messages > 0) {
               return true;
            }
            else {
               return false;
            }
        }
        else if (GeneratorNode.class.isInstance(this.node)) {
            if (GeneratorNode.class.cast(this.node).getInfoMessages() > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

	/**
	 * Angle brackets are swapped for braces so message text is never read as form markup; "a<b>"
	 * becomes "a{b}". A null value is returned as it is.
	 */
	private String checkTextForTags(String s) {
	    if (s == null) {
	        return s;
	    }
	    return s.replace('<','{').replace('>','}');
	}

	/**
	 * Builds a form document with one list item per line of each message: the first line of a
	 * message has indent 0 and its continuation lines have indent 10. A null or empty list gives
	 * an empty form.
	 */
	private String getTextContent(List<String> messages) {

	    StringBuffer sb = new StringBuffer();
	    sb.append("<form>"); //$NON-NLS-1$
	    if (messages != null && !messages.isEmpty()) {
	        for (String message : messages) {

	        String[] lines = StringTools.getLines(message);
	            for (int i = 0; lines != null && i < lines.length; ++i) {
	                sb.append("<li vspace=\"true\" style=\"text\" value=\"\" indent=\"").append(i == 0 ? 0 : 10).append("\">").append(this.checkTextForTags(lines[i])).append("</li>").append(StringTools.NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	            }
	        }
	    }
	    sb.append("</form>"); //$NON-NLS-1$
	    return sb.toString();
	}

    /**
     * Subclasses supply the node and the work to do. run is final, so every failure goes through
     * recording the error and showing the dialog.
     */
    public static abstract class ErrorDialogAction extends Action {

        private final Shell shell;

        public ErrorDialogAction(Shell shell, String text, ImageDescriptor image) {
            super(text, image);
            this.shell = shell;
        }

        @Override
        public final void run() {
            // The node is fetched before the try so the catch block can store the error on it.
            ServerReferenceNode<?, ?> node = this.getNode();
            try {
                this.runWithThrows(node);
            }
            catch (Exception e) {
                node.setError(e);
                CloudConnectorErrorDialog.openErrorDialog(this.shell, node);
            }
        }

        public abstract void runWithThrows(ServerReferenceNode<?, ?> node) throws Exception;
        public abstract ServerReferenceNode<?, ?> getNode();

    }
}
