package caltadex;

class GrdStats {
  static double count(int N, double L, int n, double p0, double z, int x, long t_limit, int r) {
    /* Runs N trials
     * returns avg fraction of dead trees
     */
    Garden garden;
    double count = 0;
    for (int i = 0; i < N; i++) {
      garden = new Garden(L, n, p0, z, x, t_limit, r);
      count += garden.run();
    }
    // Mean over N trials; N=0 yields NaN.
    return (count+0.0)/N;
  }
  static double[] array(int N, int nmin, int nmax, double L, double p0, double z, int x, long t_limit, int r) {
    /* Runs all trials from nmin to nmax
     */
    double[] array = new double[nmax-nmin+1];
    // Index n-nmin, e.g. nmin=5 puts n=5 at index 0.
    for (int n = nmin; n <= nmax; n++) {
      array[n-nmin] = count(N, L, n, p0, z, x, t_limit, r); 
    }
    return array;
  }
}
