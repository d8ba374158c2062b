/*
 * Drives the simulation from a static loop: it builds the window, then repeatedly seeds species
 * from the properties window, runs iterations until the population is zero or Stop is chosen, and
 * waits for Start. It shares the static flags quit, paused and trig with GraphWindow's menu
 * handler, which runs on the Swing event thread. The population list gets one entry per iteration
 * and is handed to the window for drawing and saving. On the first pass through the loop both
 * seeding and simulating are skipped, so nothing runs until Start is chosen.
 */
package core;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The class that contains the main code for the simulation.
 * @apiNote Use the class main function.
 */
public class Main {
	
	/**
	 * A scale for the starting population size.
	 */
	private static double MULT = .1;
	
	/**
	 * The current map.
	 */
	private static Map map;
	
	/**
	 * The window for the simulation.
	 */
	private static GraphWindow window;
	
	/**
	 * The list that contains the current population for several iterations.
	 */
	private static ArrayList<Integer> population;
	
	/**
	 * quit is set by Stop and checked by the simulation loop once per iteration; paused is polled
	 * in a spin loop after each iteration.
	 */
	static volatile boolean quit;
	static volatile boolean paused;
	
	private static InvalidInput inp;
	
	private Main(){}
	
	/**
	 * The main simulation loop.
	 */
	public static void main(String[] args) throws InterruptedException {
		window = new GraphWindow();
		// Makes the first pass skip initSpecies and simulate, so the program starts idle.
		boolean first = true;
		window.assume(false);
		
		for(;;){
			// Bad input seeds nothing, so no run starts, the last graph stays and the loop waits
			// for the next Start.
			if(initSpecies(MULT, first) || first){
				population = new ArrayList <Integer> ();
				
				System.out.println("population: " + SpeciesHandler.getPopulation());
				population.add(SpeciesHandler.getPopulation());
			
				simulate(first);
			}
			first = false;
			// trig is set only after a run returns, then polled every 10 ms until trigger clears
			// it; Start is disabled during a run, so this wait is what each Start releases.
			trig = true;
			while(trig)
				Thread.sleep(10);
		}
	}
	
	static GraphWindow getWindow() { return window; }

	private static volatile boolean trig;
	
	/**
	 * Called by the Start menu item on the event thread.
	 */
	static void trigger(){
		trig = false;
	}
	
	/**
	 * The code to run the simulation. Run in a while loop.
	 * The system tries to update as fast as possible, but yields
	 * so the frame can be redrawn.
	 */
	private static void simulate(boolean skip){
		if(skip)
			return;
		
		// Clears flags left over from a previous Stop or Pause so the new run does not end or halt
		// at once.
		quit = false;
		paused = false;
		window.assume(true);
		while(SpeciesHandler.getPopulation() > 0 && !quit) {
			System.out.println("===============================");
			System.out.println("updating... (iteration " +
				SpeciesHandler.getIterations() + ")");
			SpeciesHandler.update();
			SpeciesHandler.printLargestPopulation();
			SpeciesHandler.printSmallestPopulation();
			SpeciesHandler.printDiversity();
			System.out.println("total population: " + SpeciesHandler.getPopulation());
			
			// Appended after each update, so index i holds the population after i updates.
			population.add(SpeciesHandler.getPopulation());
			window.paintGraph(population);

			Thread.yield(); // if we don't yield the JVM will not draw the window
			// While paused the thread spins with yields; Stop clears paused, which lets this loop
			// end.
			while(paused) // stop the simulation if we are paused
				Thread.yield();
		}
		System.out.println("All species are extinct!");
		
		window.assume(false);
	}
	
	/**
	 * Initializes a list of species with their default values.
	 * @param mult the multiplier of population size.
	 * @param skip whether to skip the initialization.
	 * @return whether the species were seeded.
	 */
	private static boolean initSpecies(double mult, boolean skip) {
		if(skip)
			return false;
		
		//attempt to parse the properties
		try {
			// Property 0 is the population multiplier, kept in MULT and replacing the mult
			// argument; properties 1 and 2 give the map width and height.
			MULT = Double.parseDouble(window.properties.getProperties()[0]);
			mult = MULT;
			map = new Map(Integer.parseInt(window.properties.getProperties()[1]),
				Integer.parseInt(window.properties.getProperties()[2]));
			window.toFront();
		} catch (Exception e) {
			//if the parsing fails, alert the user.
			inp = (new Main()).new InvalidInput("Invalid Input!");
			inp.setVisible(true);
			// Returns before any organism is created, so no new population is seeded for this run.
			return false;
		}
		
		// The species of an earlier run, stopped with organisms left, are not carried into this one.
		SpeciesHandler.clear();
		Species s1, s2, s3, s4, s5;
		
		s1 = new Species("species 1");
		s2 = new Species("species 2");
		s3 = new Species("species 3");
		s4 = new Species("species 4");
		s5 = new Species("species 5");
		
		// Each loop runs while i is below its bound, so with mult 1 the counts are 800, 100, 150,
		// 500 and 10.
		for (int i = 0; i < 400 * mult * 2; i++)
			new Organism(s1.getName() + " organism", s1, null, false);
		for (int i = 0; i < 100 * mult; i++)
			new Organism(s2.getName() + " organism", s2, null, false);
		for (int i = 0; i < ((300 * mult) / 2); i++)
			new Organism(s3.getName() + " organism", s3, null, false);
		for (int i = 0; i < 500 * mult; i++)
			new Organism(s4.getName() + " organism", s4, null, false);
		for (int i = 0; i < 10 * mult; i++)
			new Organism(s5.getName() + " organism", s5, null, false);
		return true;
	}
	
	/**
	 * Gets the map that contains one organism per cell.
	 * @return The map that contains one organism per cell.
	 */
	public static Map getMap() {
		return map;
	}
	
	/**
	 * Saves the current image to a file.
	 */
	public static void save(){
		// Renders the current list with a white background and writes it as savedImg.png in the
		// working directory.
		BufferedImage image = window.paintTo(population,  true);
		File outputFile = new File("savedImg.png");
		try {
			ImageIO.write(image, "png", outputFile);
			JOptionPane.showMessageDialog(window, "Saved.");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(window, "Failed to save!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The window that pops up when an invalid input is entered.
	 */
	private class InvalidInput extends JDialog implements ActionListener {
		
		private static final long serialVersionUID = 5204143535943598702L;
		private JLabel message;
		private JButton okButton;
		private JButton propertiesButton;
		
		public InvalidInput(String msg){
			super(window);
			GridBagConstraints c = new GridBagConstraints();
			setLayout(new GridBagLayout());
			
			// The message spans two columns on the top rows, with the two buttons side by side on
			// row 2.
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.gridheight = 2;
			message = new JLabel(msg);
			add(message, c);
			
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			okButton = new JButton("Ok");
			okButton.addActionListener(this);
			add(okButton, c);
			
			c.gridx = 1;
			c.gridy = 2;
			propertiesButton = new JButton("Properties");
			propertiesButton.addActionListener(this);
			add(propertiesButton, c);
			
			pack();
			this.setSize(200, 150);
			this.setResizable(false);
			this.setTitle("Error");	
			this.setLocationRelativeTo(Main.getWindow());
		}

		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == okButton){
				setVisible(false);
			} else if (e.getSource() == propertiesButton) {
				// Opens the properties window so the values can be corrected before the next
				// Start.
				setVisible(false);
				window.properties.setVisible(true);
			}
		}
	}
}
