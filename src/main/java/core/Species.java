/*
 * Holds a species' trait template and starting point, which founder organisms copy with small
 * noise, plus the list of its organisms. update runs each member once per cycle and nulls the
 * slots of those that died, so list indices stay fixed and population counts skip nulls.
 */
package core;

import java.util.ArrayList;
import java.util.Random;

public class Species {
	
	private String name;
	
	private ArrayList<Organism> organisms;
	
	private int food;
	// how much food is needed
	// for an organism to survive
	private int minFood; 
	private int reproduceFood;
	private int maxAge;
	private int sexualMaturityAge;
	private int mutationRate;
	private int numOffspring;
	
	private int x;
	private int y;
	
	public Species(String name) {
		this.name = name;
		
		organisms = new ArrayList<Organism>();
		
		// Registers itself with SpeciesHandler and reads the map size, so the map must exist
		// before any species is made.
		SpeciesHandler.add(this);
		
		x = new Random().nextInt(Main.getMap().getWidth());
		y = new Random().nextInt(Main.getMap().getHeight());
		
		// Template ranges: food 10-29, reproduceFood 2-8, maxAge 40-59, maturity 5-14, mutation
		// 1-5, offspring 1-10.
		food = new Random().nextInt(20) + 10;
		minFood = 2;
		reproduceFood = new Random().nextInt(7) + 2;
		maxAge = new Random().nextInt(20) + 40;
		sexualMaturityAge = new Random().nextInt(10) + 5;
		mutationRate = new Random().nextInt(5) + 1;
		numOffspring = new Random().nextInt(10) + 1;
	}
	
	Species() {}

	public void update() {
		// size() is reread on each pass, so children appended during this loop are updated in the
		// same cycle; an organism eaten earlier in the pass is dropped before it runs.
		for (int i = 0; i < organisms.size(); i++) {
			if (organisms.get(i) != null) {
				if (organisms.get(i).eaten()) {
					organisms.set(i, null);
					continue;
				}
				
				organisms.get(i).update();
				
				if (organisms.get(i).eaten()) {
					organisms.set(i, null);
				} else if (organisms.get(i).getFood() < organisms.get(i).getMinFood()) {
					organisms.set(i, null);
				} else if (organisms.get(i).getAge() > organisms.get(i).getMaxAge()) {
					organisms.set(i, null);
				} else if (organisms.get(i).hasSuffocated()) {
					organisms.set(i, null);
				}
			}
		}
	}
	
	/**
	 * A sum, not a mean, so larger populations score higher.
	 */
	public double getDiversity() {
		double sum = 0.0;
		
		for (int i = 0; i < organisms.size(); i++) {
			if (organisms.get(i) != null) {
				sum += organisms.get(i).getDiversity();
			}
		}
		
		return sum; 
	}
	
	public void addOrganism(Organism org) {
		organisms.add(org);
	}
	
	/**
	 * The array includes the null slots of dead organisms.
	 */
	public Organism[] getOrganisms() {
		Organism[] sp = new Organism[organisms.size()];
		organisms.toArray(sp);
		return sp;
	}
	
	public int getPopulation() {
		int pop = 0;
		for (int i = 0; i < organisms.size(); i++) {
			if (organisms.get(i) != null) {
				pop++;
			}
		}
		
		return pop;
	}
	
	public String getName() { return name; }
	
	@Override
	public String toString() { return "[" + name + " population: " + getPopulation() + "]"; }
	
	public int getFood() { return food; }
	
	public int getMinFood() { return minFood; }
	
	public int getReproduceFood() { return reproduceFood; }
	
	public int getMaxAge() { return maxAge; }
	
	public int getSexualMaturityAge() { return sexualMaturityAge; }
	
	public int getMutationRate() { return mutationRate; }
	
	public int getNumOffspring() {return numOffspring; }
	
	public int getX() { return x; }
	
	public int getY() { return y; }
}
