/*
 * Static registry of every species that drives the simulation: each update advances the cycle
 * count, updates the map, then runs each species that still has members and records how many did.
 * The other methods report totals and print summaries over the same list.
 */
package core;

import java.util.ArrayList;

public final class SpeciesHandler {
	
	private static ArrayList<Species> species = new ArrayList<Species>();
	private static int aliveSpecies = 0;
	
	private static int iterations = 0;
	
	private SpeciesHandler() {}
	
	public static void add(Species species) {
		SpeciesHandler.species.add(species);
		// Counts a new species as alive until the next update recomputes the figure.
		aliveSpecies++;
	}
	
	/**
	 * Drops every species, so a new run counts and updates only the species it seeds.
	 */
	public static synchronized void clear() {
		species.clear();
		aliveSpecies = 0;
	}
	
	public static synchronized void update() {
		iterations++;
		
		Main.getMap().update();
		
		// Starts from all species and subtracts the null and empty ones; a species that dies out
		// during its own update still counts until the next cycle.
		int alive = species.size();
		
		for (int i = 0; i < species.size(); i++) {
			if (species.get(i) != null) {
				if (species.get(i).getPopulation() > 0) {
					species.get(i).update();
				} else {
					alive--;
				}
			} else {
				alive--;
			}
		}
		
		aliveSpecies = alive;
	}
	
	public static synchronized Species[] getSpecies() {
		Species[] sp = new Species[species.size()];
		species.toArray(sp);
		return sp;
	}
	
	public static synchronized int getPopulation() {
		int pop = 0;
		for (int i = 0; i < species.size(); i++) {
			if (species.get(i) != null) {
				pop += species.get(i).getPopulation();
			}
		}
		
		return pop;
	}
	
	public static synchronized void printLargestPopulation() {
		int largest = Integer.MIN_VALUE;
		String name = "";
		for (int i = 0; i < species.size(); i++) {
			if (species.get(i) != null) {
				largest = Math.max(species.get(i).getPopulation(), largest);
				// Ties go to the later species, since equality is checked after max: populations
				// 5, 7, 7 report the third.
				if (largest == species.get(i).getPopulation()) name = species.get(i).getName();
			}
		}
		
		System.out.println("largest species: " + name + " (pop: " + largest + ")");
	}
	
	public static synchronized void printSmallestPopulation() {
		int smallest = Integer.MAX_VALUE;
		String name = "";
		for (int i = 0; i < species.size(); i++) {
			if (species.get(i) != null) {
				smallest = Math.min(species.get(i).getPopulation(), smallest);
				// Extinct species keep their slot, so a zero population can be reported.
				if (smallest == species.get(i).getPopulation()) name = species.get(i).getName();
			}
		}
		
		System.out.println("smallest species: " + name + " (pop: " + smallest + ")");
	}
	
	public static synchronized void printDiversity() {
		double sum = 0.0;
		int elem = 0;
		for (int i = 0; i < species.size(); i++) {
			if (species.get(i) != null) {
				sum += species.get(i).getDiversity();
				elem++;
			}
		}
		
		if (elem == 0) return;
		// Mean over species of each species' summed organism diversity.
		System.out.println("Diversity:" + (sum / elem));
	}
	
	public static int getIterations() { return iterations; }
	
	public static int getAliveSpecies() { return aliveSpecies; }
}
