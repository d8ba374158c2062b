/*
 * Holds a grid of organism references and a food grid of the same size, both indexed [x][y].
 * update regrows food at random; getAt and set check bounds, while foodAt and setFood index the
 * arrays directly.
 */
package core;

import java.util.Random;

/**
 * A map that stores where organisms are placed.
 */
public class Map {

	/**
	 * Each update gives each cell food with a 1 in FOOD_REGEN chance (1 in 10); cells that already
	 * have food keep it.
	 */
	public static final int FOOD_REGEN = 10;
	
	/**
	 * The list that represents the grid.
	 */
	private Organism[][] map;
	
	private boolean[][] food;
	
	/**
	 * Constructs a new list with width x and height y.
	 * @param x the width of the map.
	 * @param y the height of the map.
	 */
	public Map(int x, int y) {
		// Cells start null and without food; getHeight and the loops read map[0], so x must be at
		// least 1.
		map = new Organism[x][y];
		food = new boolean[x][y];
	}
	
	public void update() {
		for (int i = 0; i < food.length; i++)
			for (int j = 0; j < food[0].length; j++)
				if (new Random().nextInt(FOOD_REGEN) == 0)
					food[i][j] = true;
	}
	
	/**
	 * gets the Organism at x, y.
	 * @param x the x coordinate organism to be found.
	 * @param y the y coordinate organism to be found.
	 * @return the Organism on the cell at x, y.
	 */
	public Organism getAt(int x, int y) {
		// An empty cell in range gives null, while a position off the map gives a new Organism, so
		// callers can tell the two apart.
		if(x < map.length && x >= 0) // range check
			if(y < map[0].length && y >= 0) // range check
				return map[x][y];
			else
				return new Organism();
		else
			return new Organism();
	}
	
	public boolean foodAt(int x, int y) {
		// No bounds check: an out-of-range position throws ArrayIndexOutOfBoundsException.
		return food[x][y];
	}
	
	/**
	 * Sets organism org to be at (x, y).
	 * @param x the x position of the organism.
	 * @param y the y position of the organism.
	 * @param org the organism to be placed.
	 */
	public void set(int x, int y, Organism org){
		// Positions off the map are ignored without error.
		if(x < map.length && x >= 0) // range check
			if(y < map[0].length && y >= 0) // range check
				map[x][y] = org;
	}
	
	public void setFood(int x, int y, boolean food) {
		this.food[x][y] = food;
	}
	
	/**
	 * Returns the width (number of rows) of the map.
	 * @return the width (length of the array).
	 */
	public int getWidth(){
		return map.length;
	}
	
	/**
	 * Returns the height (number of columns) of the map.
	 * @return the height (value of map[x].length).
	 */
	public int getHeight(){
		return map[0].length;
	}
	
	/**
	 * Returns whether or not org is on the map.
	 * @param org the organism to search suspected to be on the map
	 * @return Whether org is on the map.
	 */
	public boolean onMap(Organism org){
		// Compares by reference in a full scan of the grid.
		for (int i = 0; i < map.length; i++)
			for (int j = 0; j < map[0].length; j++)
				if (map[i][j] == org)
					return true;
		return false;
	}
	
	/**
	 * pushes the organism o by x, y.
	 * If the organism is not on the map, return false.
	 * @param org the orginism to be pushed
	 * @param x the x movement to be added to the current x value
	 * @param y the y movement to be added to the current y value
	 * @return whether the organism was moved
	 */
	public boolean translate(Organism org, int x, int y){
		// Finds the cell whose occupant equals org; if none does, the method returns false without
		// changing the map.
		for(int i = 0; i < map.length; i++)
			for(int j = 0; j < map[0].length; j++)
				if (map[i][j] != null && map[i][j].equals(org)) {
					// Moves only onto a free cell on the map; a step of (0, 0) targets org's own
					// occupied cell, so nothing changes.
					if (i + x < map.length && i + x >= 0) // range check
						if (j + y < map[0].length && j + y >= 0) // range check
							if (map[i + x][j + y] == null) {
								map[i + x][j + y] = org;
								map[i][j] = null;
								return true;
							}
					return false;
				}
		return false;
	}
}
