package caltadex;

/**
 * Tree-disease simulation on an n*n grid of cells; infected and dead track the counts of trees in
 * those states as cells change.
 */
class Garden {
  final double L; // length parameter
  final int n; // garden dimension
  final double p0; // initial infection fraction
  final double z; // probability to heal
  final int x; // illness range: [0,x] infected, x+1 died, x+2 healed
  final long t_limit; // time to halt simulation
  final int r; //# of gridlines / meter
  private int infected; // # of infected trees
  private int dead; // # of dead trees
  private boolean heal; // whether to proceed with healing
  long t; // time (# of gens)
  int infectedMax; // record largest # of infected cells
  long t_infectedMax; // when that happened
  byte[][] G; //n*n garden, use byte to increase space efficiency (cut memory req.)
  /* grid: numbers 0 to x are infected trees (stage of the illness),
   * x+1 dead trees, x+2 healed, -1 infected, -2 healthy
   */
  
  public Garden(double L, int n, double p0, double z, int x, long t_limit, int r) {
    /* Initialize the Garden
     * Input: set params
     * Output: new Garden object
     */
    this.L = L; this.n = n; this.p0 = p0; this.x = x; this.t_limit = t_limit; this.r = r; this.z = z;
    heal = true;
    infected = 0;
    dead = 0;
    t = 0;
    G = new byte[n][n];
    //scan over G, each tree is infected with probability p0
    for (int i = 0 ; i < n; i++) {
      for (int j = 0; j < n; j++) {
        if (Math.random() < p0) {
          G[i][j] = 0; infected++;
        } else {
          G[i][j] = -2;
        }
      }
    }
    infectedMax = infected; // update max
    t_infectedMax = 0;
  }
  public void step() {
    /* Run one time step
     * Input: none
     * Output: update grid
     */
    //Locate trees:
    for (int i = 0 ; i < n; i++) {
      for (int j = 0; j < n; j++) {
        if (0 <= G[i][j] && G[i][j] <= x) { //scan only infected trees
          for (int ii = 0; ii < n; ii++) { //scan for healthy trees to infect
            for (int jj = 0; jj < n; jj++) {
              if (G[ii][jj] == -2) { //healthy
                // Infection chance falls linearly with distance; e.g. n=10, r=100, L=0.2, distance
                // 3 gives 1-3*0.2/1.0 = 0.4. At p <= 0 the tree is never infected.
                double p = 1-Math.sqrt((i-ii)*(i-ii) + (j-jj)*(j-jj))*L/(n*r/1000.);
                if (Math.random() < p) {//then infect!
                  // Marked -1, not 0, so it fails the 0..x test and cannot spread or age until the
                  // next generation.
                  G[ii][jj] = -1; infected++; 
                }
              }
            }
          }
        }
        // From stage x, one more step reaches x+1 (dead); e.g. x=2 runs 0,1,2 then dies unless
        // healed.
        if (0 <= G[i][j] && G[i][j] <= x) { //NOTE: newly infected trees are marked -1, so they can't spread in the same gen
          if (heal && Math.random() < z) { // no healing while the infection is critical
            // Stored as byte, so x+2 must stay within 127.
            G[i][j] = (byte)(x+2); //heal
            infected--;
          } else {
            //proceed to next stage:
            G[i][j]++;
            if (G[i][j] == x+1) { //then just died, mark as dead status u = x+1
              infected--; dead++;
            }
          }
        }
      }
    }

    //clear up -1's
    for (int i = 0 ; i < n; i++) {
      for (int j = 0; j < n; j++) {
        if (G[i][j] == -1) {
          G[i][j] = 0;
        }
      }
    }
    
    // E.g. n=10 gives a threshold of 80 infected trees.
    if (infected >= 0.8*n*n) { //urgent scenario: critical infection status
      heal = false;
    } else {
      heal = true;
    }

    t++;
    if (infected > infectedMax) { // store new highest infections
      infectedMax = infected; t_infectedMax = t;
    }
  }
  public void draw(Draw D) {
    /* Draws the status of each tree
     */
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        if (G[i][j] == -2) {
          D.drawImage(CaltaDex.tree, i, j, 0.4);
        } else if (0 <= G[i][j] && G[i][j] <= x) {
          D.drawImage(CaltaDex.disease, i, j, 0.4);
        } else if (G[i][j] == x+1) {
          D.drawImage(CaltaDex.dead, i, j, 0.4);
        } else if (G[i][j] == x+2) {
          D.drawImage(CaltaDex.healed, i, j, 0.4);
        } else {
          throw new RuntimeException("Invalid tree status detected at ("+i+","+j+").");
        }
      }
    }
  }
  // Getters:
  public int getInfected() {
    return infected;
  }
  
  public boolean getHeal() {
    return heal;
  }

  public double run() {
    /* runs until no tree is infected anymore, or for t_limit steps
     * Input: none
     * Output: none
     * Returns: fraction of dead trees to total
     */
    long t = 0;
    // Runs at least one step even when nothing started infected.
    do {
      step();
      t++;
    } while (infected != 0 && t < t_limit);
    
    // Adding 0. forces floating-point division.
    return (dead+0.)/(n*n);
  }

}
