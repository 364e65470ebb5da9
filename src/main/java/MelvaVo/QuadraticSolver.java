/*
 * Solves a*x^2 + b*x + c = 0 once, at construction, and exposes the number of real roots and their
 * values. main runs it on three command-line numbers.
 */
package MelvaVo;

public class QuadraticSolver {

    /**
     * The count stays 0, with both roots 0.0, when there is no real root, including when a = b =
     * 0.
     */
    private int fRootCount;
    private double fRoot1;
    private double fRoot2;
    public QuadraticSolver(double a, double b, double c) {
        fRootCount = 0;
        fRoot1 = 0.0;
        fRoot2 = 0.0;

        solve(a, b, c);
    }

    public int getRootCount() {
        return fRootCount;
    }

    public double getRoot1() {
        return fRoot1;
    }

    public double getRoot2() {
        return fRoot2;
    }

    /**
     * A negative discriminant leaves no roots. When a = 0 the equation is linear, and -c/b fills
     * both roots if b is non-zero. Otherwise the roots are (-b ∓ sqrt(d))/(2a). For example, a=1,
     * b=-3, c=2 gives d=1, so root1 is 1.0 and root2 is 2.0. For negative a, root1 is the larger
     * root.
     */
    private void solve(double a, double b, double c) {
        final double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0.0) {
            return;
        }
        if (a == 0.0) {
            if (b != 0.0) {
                fRootCount = 1;
                fRoot1 = -c / b;
                fRoot2 = fRoot1;
            }
            return;
        }
        // A zero discriminant counts as one root, though both fields receive the same value.
        if (discriminant == 0.0) {
            fRootCount = 1;
        } else {
            fRootCount = 2;
        }
        double aa = 2 * a;
        double sqrt_disc_over_aa = Math.sqrt(discriminant) / aa;
        double bb = -b / aa;
        fRoot1 = bb - sqrt_disc_over_aa;
        fRoot2 = bb + sqrt_disc_over_aa;
    }

    public static void main(String argv[]) {

        if (argv.length != 3) {
            System.out.println("Expected 3 arguments");
            return;
        }

        // parseDouble throws NumberFormatException on non-numeric arguments.
        double a = Double.parseDouble(argv[0]);
        double b = Double.parseDouble(argv[1]);
        double c = Double.parseDouble(argv[2]);
        QuadraticSolver solver = new QuadraticSolver(a, b, c);
        System.out.println("Found " + solver.getRootCount() + " roots: " + solver.getRoot1() + ", " + solver.getRoot2());
    }

}
