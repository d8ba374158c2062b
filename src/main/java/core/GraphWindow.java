/*
 * Shows a fixed 1280x720 Swing window that plots the per-iteration population list as a line
 * graph, with File, Simulation and Help menus. The menu handler writes Main's static quit and
 * paused flags and calls Main.trigger to start a run, while Main's loop calls assume and
 * paintGraph to switch which menu items are enabled and to push new data. paintGraph stores a
 * copy of the list in the panel and requests a repaint; paintComponent then renders it through
 * paintTo, which Main.save also calls with a white background to write an image file. Opening a
 * PNG makes the panel show that image instead, until the next paintGraph call.
 */
package core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * The ui for the simulation.
 * @apiNote Extends JFrame
 */
public class GraphWindow extends JFrame {

	private static final long serialVersionUID = -6379270975351887520L;
	
	private GraphPanel panel;
	private MenuPanel menu;
	
	/**
	 * Set in paintGraph and cleared at the end of a graph repaint, so it is true while a requested
	 * graph has not yet been drawn.
	 */
	boolean painting;
	
	/**
	 * Main reads getProperties from this window each time a run starts, so edits made here apply
	 * at the next Start.
	 */
	PropertiesWindow properties = new PropertiesWindow(this);
	
	/**
	 * Sets up the simulation buttons, menu, etc.
	 */
	public GraphWindow(){
		panel = new GraphPanel();
		menu = new MenuPanel();
		
		setJMenuBar(menu.menuBar);
		add(panel);
		
		//load icon
		try {
			// The icon comes from the classpath; an IOException only shows an error dialog and
			// construction continues without an icon.
			Image icon = ImageIO.read(this.getClass().getResource("/core/icon.png").openStream());
			this.setIconImage(icon);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Failed to apply icon!", "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		pack();
		
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// Runs after pack, so this fixed size replaces the packed size; the 1280 width matches the
		// width paintTo spreads the graph over and the size opened images are scaled to.
		this.setSize(1280, 720);
		this.setResizable(false);
		
		this.setVisible(true);
		this.setTitle(NAME);
		this.toFront();
		this.setLocationRelativeTo(null);
	}
	
	/**
	 * Displays when the user is doing something.
	 */
	private boolean state;
	/**
	 * Called with false by Main at startup and after each run, and with true when a run begins;
	 * Resume is disabled in both cases because every run starts unpaused, and only Start is usable
	 * while idle.
	 */
	void assume(boolean running){
		state = running;
		if(running){
			menu.newItem.setEnabled(false);
			menu.stopItem.setEnabled(true);
			menu.resumeItem.setEnabled(false);
			menu.pauseItem.setEnabled(true);
			this.setTitle(NAME + " - Running");
		} else {
			menu.newItem.setEnabled(true);
			menu.stopItem.setEnabled(false);
			menu.resumeItem.setEnabled(false);
			menu.pauseItem.setEnabled(false);
			this.setTitle(NAME);
		}
	}
	
	/** 
	 * Updates the title bar on whether or not the simulation is paused.
	 */
	
	synchronized void paused(boolean paused){
		// Keeps exactly one of Resume and Pause enabled; the menu handler calls this before it
		// changes Main.paused.
		menu.resumeItem.setEnabled(paused);
		menu.pauseItem.setEnabled(!paused);
		if(paused)
			this.setTitle(NAME + " - Paused");
		else
			this.setTitle(NAME + " - Running");
	}
	
	/**
	 * Displays the menu items.
	 */
	private class MenuPanel extends JPanel implements ActionListener, ItemListener {
		
		private static final long serialVersionUID = 8974713195114987349L;
		
		/**
		 * The GraphWindow constructor takes this bar through setJMenuBar, so the menus appear on
		 * the frame.
		 */
		private JMenuBar menuBar = new JMenuBar();
		private JMenu fileMenu = new JMenu("File");
		
		private JMenu programMenu, helpMenu;
		
		private JMenuItem saveItem, openItem, quitItem;
		private JMenuItem resumeItem, pauseItem, newItem, stopItem;
		private JMenuItem propertiesItem;
		private JMenuItem helpItem;
		
		/**
		 * Every item registers this panel as its listener, and actionPerformed tells them apart by
		 * comparing the event source with each field.
		 */
		private MenuPanel(){
			super(true);
			fileMenu.setMnemonic(KeyEvent.VK_F);
			fileMenu.getAccessibleContext().setAccessibleDescription("File");
			menuBar.add(fileMenu);
			saveItem = new JMenuItem("Save");
			saveItem.addActionListener(this);
			openItem = new JMenuItem("Open");
			openItem.addActionListener(this);
			quitItem = new JMenuItem("Quit");
			quitItem.addActionListener(this);
			
			fileMenu.add(saveItem);
			fileMenu.add(openItem);
			fileMenu.add(quitItem);
			
			programMenu = new JMenu("Simulation");
			programMenu.setMnemonic(KeyEvent.VK_S);
			programMenu.getAccessibleContext().setAccessibleDescription("Simulation");
			menuBar.add(programMenu);
			newItem = new JMenuItem("Start");
			newItem.addActionListener(this);
			stopItem = new JMenuItem("Stop");
			stopItem.addActionListener(this);
			resumeItem = new JMenuItem("Resume");
			resumeItem.addActionListener(this);
			pauseItem = new JMenuItem("Pause");
			pauseItem.addActionListener(this);
			propertiesItem = new JMenuItem("Properties");
			propertiesItem.addActionListener(this);
			programMenu.add(newItem);
			programMenu.add(stopItem);
			programMenu.add(resumeItem);
			programMenu.add(pauseItem);
			programMenu.add(propertiesItem);
			
			helpMenu = new JMenu("Help");
			menuBar.add(helpMenu);
			helpItem = new JMenuItem("Info");
			helpItem.addActionListener(this);
			helpMenu.add(helpItem);
			
			add(menuBar);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			
		}
		
		/**
		 * Start clears quit and calls Main.trigger, which releases Main's wait loop; Stop sets
		 * quit so the simulation loop ends after its current iteration.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == saveItem) {
				Main.save();
			} else if(e.getSource() == openItem){
				// The chooser is parented to the main window and filtered by ImageFilter, though
				// the user can still type another name.
				JFileChooser browser = new JFileChooser();
				browser.setFileFilter(new ImageFilter());
				int exit = browser.showOpenDialog(Main.getWindow());
				if(exit == JFileChooser.APPROVE_OPTION){
					File file = browser.getSelectedFile();
					try {
						BufferedImage image = ImageIO.read(file);
						// A file that no image reader takes gives null, and fails like an
						// unreadable one.
						if (image == null)
							throw new IOException("Not an image: " + file);
						// With useImage set, paintComponent draws buf and skips the graph until
						// paintGraph clears the flag; the image is scaled to 1280x720 to fill the
						// fixed window.
						panel.useImage = true;
						panel.buf = image.getScaledInstance(1280, 720, Image.SCALE_SMOOTH);
						panel.repaint();
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(Main.getWindow(), "Failed to open.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} else if (e.getSource() == quitItem) {
				// Ends the JVM directly with status 1.
				System.exit(1);
			} else if (e.getSource() == stopItem) {
				Main.quit = true;
				// Clearing paused lets a paused run leave its spin loop and reach the quit check.
				Main.paused = false;
			} else if (e.getSource() == newItem) {
				Main.quit = false;
				Main.trigger();
			} else if (e.getSource() == resumeItem){
				// Menu state is updated first, then the flag that Main's spin loop polls.
				paused(false);
				Main.paused = false;
			} else if (e.getSource() == pauseItem){
				paused(true);
				Main.paused = true;
			} else if (e.getSource() == propertiesItem){
				properties.setVisible(true);
			} else if (e.getSource() == helpItem){
				JOptionPane.showMessageDialog(Main.getWindow(),
						"Evolution/Organism Simulation\nAuthor: Alex Example\nVersion: 1.2.0", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		/**
		 * Accepts directories so the user can browse, and files whose extension is png in any
		 * letter case.
		 */
		private class ImageFilter extends FileFilter {
			 
		    //Accept all directories and all png files.
		    public boolean accept(File f) {
		        if (f.isDirectory())
		            return true;
		 
		        // A null extension means the name has no usable extension, and the file is
		        // rejected.
		        String extension = getExtension(f);
		        if (extension != null) {
		            if (extension.equals(png))
		                    return true;
		            else
		                return false;
		        }
		 
		        return false;
		    }
		 
		    //The description of this filter
		    public String getDescription() {
		        return "An Image";
		    }
		    
		    public static final String png = "png";
		 
		    /*
		     * Get the extension of a file.
		     */  
		    private String getExtension(File f) {
		        String ext = null;
		        String name = f.getName();
		        int dot = name.lastIndexOf('.');
		 
		        // dot > 0 rejects names that only start with a dot, such as ".png", and the upper
		        // bound rejects a trailing dot, so "Photo.PNG" yields "png" and "a." yields null.
		        if (dot > 0 &&  dot < name.length() - 1) {
		            ext = name.substring(dot + 1).toLowerCase();
		        }
		        return ext;
		    }
		}
	}
	
	/**
	 * The panel on which images are displayed.
	 */
	private class GraphPanel extends JPanel {
		
		private static final long serialVersionUID = -2039293814331894855L;
		/**
		 * Holds a copy of Main's list as of the last paintGraph call, so each repaint sees the
		 * values up to that iteration.
		 */
		private ArrayList<Integer> list;
		private GraphPanel(){
			super(true);
		}
		
		private boolean useImage;
		private Image buf;
		
		private void setGraph(ArrayList <Integer> g){
			list = g;
		}
		
		/**
		 * Draws the opened image when useImage is set; otherwise the graph is rebuilt from list on
		 * every repaint, and a null result (no list yet) leaves the panel blank.
		 */
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			if (useImage) {
				g.drawImage(buf, 0, 0, null);
				return;
			}
			BufferedImage buff = paintTo(list, false);
			
			if (buff == null)
				return;
			
			g.drawImage(buff, 0, 0, null);
			
			painting = false;
		}
	}
	
	/**
	 * Paints a graph to the panel.
	 */
	public void paintGraph(ArrayList<Integer> l){		
		// Called from Main's simulation thread once per iteration; repaint only schedules the
		// drawing on the Swing event thread, which gets a copy that the next append cannot change.
		painting = true;
		panel.useImage = false;
		panel.setGraph(new ArrayList<Integer>(l));
		panel.repaint();
	}

	/**
	 * The image takes the panel's current size and is ARGB, so it stays transparent unless
	 * background is true; a null list gives null, and a non-null list must hold at least one value
	 * because element 0 is read.
	 */
	public BufferedImage paintTo(ArrayList<Integer> l, boolean background) {
		BufferedImage buff =
				new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = buff.getGraphics();
		if (l == null) {
			return null;
		}
		g.setColor(Color.WHITE);
		if(background)
			g.fillRect(0, 0, buff.getWidth(), buff.getHeight());
		// offset is the margin in pixels, and compression divides each population value to get its
		// height above the bottom margin, so a population of 5000 is plotted 200 pixels up.
		int offset = 16;
		int compression = 25;
		if (compression == 0)
			compression = 1;
		// Horizontal pixels per sample: 100 values give 12 pixels each; beyond 1280 values integer
		// division gives 0, which is raised to 1.
		int mult = 1280 / l.size();
		if (mult <= 0)
			mult = 1;    
		g.setColor(Color.BLACK);
		// The iteration is size - 1 because element 0 is the population before any update.
		g.drawString("Current Population: " + SpeciesHandler.getPopulation() + "   Iteration: " + (l.size() - 1), 16, 32);
		int minLoc, maxLoc;
		minLoc = maxLoc = 0;
		// Labels the starting value next to its point on the curve.
		g.drawString(l.get(0)+"", mult*0 + offset + 10, buff.getHeight() - l.get(0)/compression - offset - 10);
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		// Draws the segment from each value to the next while tracking the minimum and maximum
		// over all but the last value; since the location updates on equality, ties go to the
		// later index.
		for(int i = 0; i < l.size() - 1; i ++){
			g.setColor(Color.BLUE);
			g.drawLine(mult*i + offset*2, buff.getHeight() - l.get(i)/compression - offset, 
				mult*(i+1) + offset*2, buff.getHeight() - l.get(i+1)/compression - offset);
			g.setColor(Color.BLACK);
			min = Math.min(l.get(i), min);
			max = Math.max(l.get(i), max);
			
			if(min == l.get(i))
				minLoc = i;
			if(max == l.get(i))
				maxLoc = i;
			
			// Every tenth index gets an x-axis label drawn on the bottom edge.
			if(i % 10 == 0)
				g.drawString(i + "", mult*i + offset, buff.getHeight());
		}
		// The last value is folded in here because the loop stops one short; for [5, 3, 3] the
		// minimum location ends as index 2.
		min = Math.min(l.get(l.size() - 1), min);
		max = Math.max(l.get(l.size() - 1), max);
		
		if(min == l.get(l.size() - 1))
			minLoc = l.size() - 1;
		if(max == l.get(l.size() - 1))
			maxLoc = l.size() - 1;
		
		// Labels the lowest and highest points, offset up and right from the curve.
		g.drawString(l.get(minLoc)+"", mult*minLoc + offset + 10, buff.getHeight() - l.get(minLoc)/compression - offset - 10);
		g.drawString(l.get(maxLoc)+"", mult*maxLoc + offset + 10, buff.getHeight() - l.get(maxLoc)/compression - offset - 10);
		
		return buff;
	}
	
	public static final String NAME = "Evolution/Organism Simulator";
}
