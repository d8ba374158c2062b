/*
 * Models one creature: the constructor builds it from its species' template or from one or two
 * parents and places it near them on the shared map, and update runs one cycle of ageing, food
 * drift, mating, budding, fighting or feeding, then a random step. Children are built inside
 * update and add themselves to the species list as they are made. Species removes an organism once
 * update leaves it eaten, starving, too old or suffocated.
 */
package core;

import java.util.Random;

public class Organism {
	
	/**
	 * Offsets are nextInt(SPREAD - 1) - SPREAD / 2, so -10 to +8 on each axis from the parent or
	 * species origin.
	 */
	public static final int SPREAD = 20; 
	
	private static int orgID = 0;
	
	private String name;
	
	private Species species;
	
	private int mutationRate;
	
	private int age;
	private int maxAge;
	private int sexualMaturityAge;
	
	private boolean reproduced;
	private int numOffspring; 
	
	private int food;
	private int minFood; 
	private int reproduceFood;
	
	private int x;
	private int y;
	
	private boolean suffocated;
	private boolean eaten;
	
	private int id;
	
	public Organism(String name, Species species, Organism[] base, boolean asexual) {
		id = orgID;
		orgID++;
		
		this.name = name;
		this.species = species;
		species.addOrganism(this);
		age = 0;
		reproduced = false;
		eaten = false;
		if (base != null) {
			if (!asexual) {
				// Spread is half a random parent's rate, at least 1: rate 4 gives adj 2, so the
				// new rate is another random parent's rate plus -2 to +1. Each trait draws its
				// parent separately.
				int adjMutation = base[new Random().nextInt(2)].mutationRate / 2;
				if (adjMutation < 1) adjMutation = 1;
				
				mutationRate = (new Random().nextInt(adjMutation * 2) - adjMutation) + (base[new Random().nextInt(2)].mutationRate);
				if (mutationRate < 1) mutationRate = 1;
				
				maxAge = (new Random().nextInt(mutationRate) - adjMutation) + (base[new Random().nextInt(2)].maxAge);
				if (maxAge < 5) maxAge = 5;
				
				sexualMaturityAge = (new Random().nextInt(mutationRate) - adjMutation) + (base[new Random().nextInt(2)].sexualMaturityAge);
				if (sexualMaturityAge < 10) sexualMaturityAge = 10;
				
				numOffspring = (new Random().nextInt(mutationRate) - adjMutation) + (base[new Random().nextInt(2)].numOffspring);
				if (numOffspring < 1) numOffspring = 1;
				
				minFood = (new Random().nextInt(mutationRate) - adjMutation) + (base[new Random().nextInt(2)].minFood);
				if (minFood < 1) minFood = 1;
				
				// Derived from the child's own traits, then floored at 5: minFood 2 and 3
				// offspring give 6.
				reproduceFood = minFood * numOffspring;
				if (reproduceFood < 5) reproduceFood = 5;
				
				// One child is built per numOffspring, so the parents are quartered again for each
				// child.
				food = base[new Random().nextInt(2)].food / 2;
				
				// Both parents keep only a quarter of their food
				base[0].food = base[0].food / 4;
				base[1].food = base[1].food / 4;
				
				int basex = base[new Random().nextInt(2)].x;
				int basey = base[new Random().nextInt(2)].y;
				
				x = new Random().nextInt(SPREAD - 1) - (SPREAD / 2) + basex;
				y = new Random().nextInt(SPREAD - 1) - (SPREAD / 2) + basey;
			} else {
				mutationRate = base[0].mutationRate;
				
				maxAge = base[0].maxAge;
				
				sexualMaturityAge = base[0].sexualMaturityAge;
				
				numOffspring = base[0].numOffspring;
				
				minFood = base[0].minFood;
				
				reproduceFood = base[0].reproduceFood;
				
				// Budding copies traits exactly; the parent halves again for each child, so 40
				// food and 3 children give them 20, 10 and 5, leaving the parent 5.
				food = base[0].food / 2;
				base[0].food = base[0].food / 2; // asexual reprod halves the whole food

				int basex = base[0].x;
				int basey = base[0].y;
				
				x = new Random().nextInt(SPREAD - 1) - (SPREAD / 2) + basex;
				y = new Random().nextInt(SPREAD - 1) - (SPREAD / 2) + basey;
			}
			// On an occupied cell the child is not placed and counts as suffocated, though it is
			// already in the species list.
			if (Main.getMap().getAt(x, y) != null) suffocated = true;
			else Main.getMap().set(x, y, this);
		} else {
			food = species.getFood() + (new Random().nextInt(3) - 1);
			minFood = species.getMinFood() + (new Random().nextInt(3) - 1);
			reproduceFood = species.getReproduceFood() + (new Random().nextInt(3) - 1);
			maxAge = species.getMaxAge() + (new Random().nextInt(3) - 1);
			sexualMaturityAge = species.getSexualMaturityAge() + (new Random().nextInt(3) - 1);
			mutationRate = species.getMutationRate() + (new Random().nextInt(3) - 1);
			numOffspring = species.getNumOffspring() + (new Random().nextInt(3) - 1);
			
			suffocated = false;
			
			x = species.getX() + (new Random().nextInt(SPREAD - 1) - (SPREAD / 2));
			y = species.getY() + (new Random().nextInt(SPREAD - 1) - (SPREAD / 2));
			
			Main.getMap().set(x, y, this);
		}
	}
	
	/**
	 * Takes no id from the counter and places nothing on the map.
	 */
	Organism() {
		species = new Species();
	}
	
	public final Species getSpecies() { return species; }
	
	public final String getName() { return name; }
	
	@Override
	public final String toString() { return species.getName() + " : organism: " + id; }
	
	public final int getFood() { return food; }
	public final int getMinFood() { return minFood; }
	
	public final int getAge() { return age; }
	public final int getMaxAge() { return maxAge; }
	public final boolean hasSuffocated() { return suffocated; }
	public final boolean eaten() { return eaten; }
	public final double getDiversity() {
		double div = mutationRate + maxAge + sexualMaturityAge + numOffspring + minFood + reproduceFood;
		
		return div / 6.0;
	}
	
	/**
	 * Runs once every cycle
	 */
	public void update() {
		age++;
		
		// Loses 1 food with chance 1/10, otherwise gains 1 with chance 1/20.
		if (new Random().nextInt(10) == 0) food--;
		else if (new Random().nextInt(20) == 0) food++;
		
		if (!Main.getMap().onMap(this)) {
			suffocated = true;
			return;
		}
		
		if (age >= maxAge) return;
		if (food < minFood) return;
		
		// sexual, then asexual reproduction
		if (food >= reproduceFood && age >= sexualMaturityAge) {
			// The first orthogonal neighbour with the same species name that is not flagged as
			// reproduced becomes the mate, and both are then flagged.
			Organism[] orgs = {
					Main.getMap().getAt(x, y + 1),
					Main.getMap().getAt(x + 1, y),
					Main.getMap().getAt(x - 1, y),
					Main.getMap().getAt(x, y - 1)};
			
			Organism[] parents = new Organism[2]; // the organisms that are about to mate
			
			for (int i = 0; i < orgs.length; i++) {
				if (orgs[i] != null) {
					if (orgs[i].getSpecies() != null) {
						if (orgs[i].getSpecies().getName() != null &&
							orgs[i].getSpecies().getName().equals(species.getName()) && !orgs[i].reproduced) {
							parents[0] = this;
							parents[1] = orgs[i];
							reproduced = true;
							orgs[i].reproduced = true;
							break;
						}
					}
				}
			}
			
			if (parents[0] != null && parents[1] != null) {
				for (int i = 0; i < numOffspring; i++) new Organism(species.getName() + " organism", species, parents, false);
			}
		}
		// Budding needs only half the mating thresholds and is checked separately, so one cycle
		// can both mate and bud.
		if (food >= (reproduceFood / 2) && age >= (sexualMaturityAge / 2)) {
			Organism[] parents = {this};
			for (int i = 0; i < numOffspring; i++) new Organism(species.getName() + " organism", species, parents, true);
		}
		
		// Read again because new children may now fill these cells.
		Organism[] orgs = {
				Main.getMap().getAt(x, y + 1),
				Main.getMap().getAt(x + 1, y),
				Main.getMap().getAt(x - 1, y),
				Main.getMap().getAt(x, y - 1)};
		
		// Without food here it fights each neighbour not yet eaten: the first pass takes only other
		// species, the second any neighbour. Each fight is a coin flip; winning marks the neighbour
		// eaten and takes its food, losing sets the neighbour's food to this one's and ends the cycle
		// with this one eaten.
		if (!(Main.getMap().foodAt(x, y))) {
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < orgs.length; i++) {
					if (orgs[i] != null) {
						if (orgs[i].getSpecies() != null) {
							if (orgs[i].getSpecies().getName() != null) {
								if (!orgs[i].eaten && (!orgs[i].getSpecies().getName().equals(species.getName()) || j == 1)) {
									int div = 1;
									
									boolean wins = new Random().nextBoolean();
									
									if (wins) {
										orgs[i].eaten = true;
										food += orgs[i].food / div;
									} else {
										orgs[i].food = food / div;
										eaten = true;
									}
									
									if (eaten) return;
								}
							}
						}
					}
				}
			}
		} else {
			// A food cell gives 10 and is emptied.
			food += 10;
			Main.getMap().setFood(x, y, false);
		}

		// The own position follows the step, so neighbours, food and children are found where
		// the organism now stands.
		int dx = new Random().nextInt(3) - 1;
		int dy = new Random().nextInt(3) - 1;
		if (Main.getMap().translate(this, dx, dy)) {
			x += dx;
			y += dy;
		}
	}
}
