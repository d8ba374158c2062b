/*
 * Builds a small dialog asking for a multiplier and a map width and height, laid out as a
 * two-column grid with an Ok button underneath; pressing Ok only hides it, and the caller reads
 * the typed values back through getProperties.
 */
package core;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PropertiesWindow extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 999239864637863153L;
	
	private JLabel multTitle;
	private JTextField mult;
	
	private JLabel xTitle;
	private JTextField x;
	
	private JLabel yTitle;
	private JTextField y;
	
	private JButton okButton;
	
	public PropertiesWindow(Frame parent) {
		super(parent);
		
		GridBagConstraints c = new GridBagConstraints();
		
		setLayout(new GridBagLayout());
		
		multTitle = new JLabel("Multiplier (0.0 - 4.0): ");
		c.gridx = 0;
		c.gridy = 0;
		add(multTitle, c);
		
		mult = new JTextField(5);
		c.gridx = 1;
		c.gridy = 0;
		add(mult, c);
		
		xTitle = new JLabel("Map Width (1 - 1000): ");
		c.gridx = 0;
		c.gridy = 1;
		add(xTitle, c);
		
		x = new JTextField(5);
		c.gridx = 1;
		c.gridy = 1;
		add(x, c);
		
		yTitle = new JLabel("Map Height (1 - 1000): ");
		c.gridx = 0;
		c.gridy = 2;
		add(yTitle, c);
		
		y = new JTextField(5);
		c.gridx = 1;
		c.gridy = 2;
		add(y, c);
		
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		c.gridx = 0;
		c.gridy = 3;
		// The button spans both columns; gridwidth is set only here, so the labels and fields
		// above keep one column each.
		c.gridwidth = 2;
		add(okButton, c);
		
		setUndecorated(false);
		pack();
		setTitle("Properties");
		setResizable(false);
		setLocationRelativeTo(Main.getWindow());
		
	}
	
	/**
	 * Returns multiplier, width and height as typed, in that order; the ranges in the labels are
	 * not checked here, so callers must parse the text.
	 */
	public String[] getProperties() {
		String[] t = {mult.getText(), x.getText(), y.getText()};
		return t;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Hiding rather than disposing keeps the fields readable afterwards.
			this.setVisible(false);
		}
	}
}
