// Host stand-in for Fabric Loader's version implementations (behind Version.parse): not the real classes.
package net.fabricmc.loader.api;

// A parsed "1.2.3-pre+build" version; or, for a fabric.mod.json version that is not one, the plain string.
final class StandInVersion implements Version {
    private final String raw;
    private final String[] numbers; // null for a plain-string version
    private final String[] pre;     // null when there is no "-pre" part

    private StandInVersion(String raw, String[] numbers, String[] pre) {
        this.raw = raw;
        this.numbers = numbers;
        this.pre = pre;
    }

    static StandInVersion parse(String raw) throws VersionParsingException {
        if (raw == null || raw.isEmpty()) {
            throw new VersionParsingException("Version must be a non-empty string");
        }
        String rest = raw;
        int plus = rest.indexOf('+');
        if (plus >= 0) {
            String build = rest.substring(plus + 1);
            if (build.isEmpty() || !build.matches("[0-9A-Za-z.-]+")) {
                throw new VersionParsingException("Invalid build metadata '" + build + "' in version " + raw);
            }
            rest = rest.substring(0, plus);
        }
        String[] pre = null;
        int dash = rest.indexOf('-');
        if (dash >= 0) {
            String preString = rest.substring(dash + 1);
            pre = preString.split("\\.", -1);
            for (String identifier : pre) {
                if (identifier.isEmpty() || !identifier.matches("[0-9A-Za-z-]+")) {
                    throw new VersionParsingException("Invalid pre-release '" + preString + "' in version " + raw);
                }
            }
            rest = rest.substring(0, dash);
        }
        String[] numbers = rest.split("\\.", -1);
        for (int i = 0; i < numbers.length; i++) {
            // Fabric Loader parses each number part as an int and rejects one too large for it, so
            // its metadata falls back to a plain-string version; this stub accepts digits of any
            // length and compares them by length, then by text, so "99999999999" parses and sorts
            // above "9".
            if (numbers[i].isEmpty() || !numbers[i].chars().allMatch(c -> c >= '0' && c <= '9')) {
                throw new VersionParsingException("Invalid version number part '" + numbers[i] + "' in version " + raw);
            }
            numbers[i] = stripZeros(numbers[i]);
        }
        return new StandInVersion(raw, numbers, pre);
    }

    // A fabric.mod.json version that does not parse still loads; it compares as text.
    static StandInVersion lenient(String raw) {
        try {
            return parse(raw);
        } catch (VersionParsingException e) {
            return new StandInVersion(raw, null, null);
        }
    }

    @Override
    public String getFriendlyString() {
        return this.raw;
    }

    @Override
    public int compareTo(Version other) {
        if (this.numbers == null || !(other instanceof StandInVersion that) || that.numbers == null) {
            return Integer.signum(this.raw.compareTo(other.getFriendlyString()));
        }
        int length = Math.max(this.numbers.length, that.numbers.length);
        for (int i = 0; i < length; i++) {
            String a = i < this.numbers.length ? this.numbers[i] : "0";
            String b = i < that.numbers.length ? that.numbers[i] : "0";
            int byNumber = compareNumbers(a, b);
            if (byNumber != 0) {
                return byNumber;
            }
        }
        // A pre-release comes before its release; build metadata never counts.
        if (this.pre == null || that.pre == null) {
            return this.pre == null ? (that.pre == null ? 0 : 1) : -1;
        }
        for (int i = 0; i < Math.min(this.pre.length, that.pre.length); i++) {
            int byIdentifier = comparePre(this.pre[i], that.pre[i]);
            if (byIdentifier != 0) {
                return byIdentifier;
            }
        }
        return Integer.compare(this.pre.length, that.pre.length);
    }

    private static int comparePre(String a, String b) {
        boolean aNumeric = a.chars().allMatch(c -> c >= '0' && c <= '9');
        boolean bNumeric = b.chars().allMatch(c -> c >= '0' && c <= '9');
        if (aNumeric && bNumeric) {
            return compareNumbers(stripZeros(a), stripZeros(b));
        }
        if (aNumeric != bNumeric) {
            return aNumeric ? -1 : 1;
        }
        return Integer.signum(a.compareTo(b));
    }

    // Decimal strings without leading zeros, of any length.
    private static int compareNumbers(String a, String b) {
        return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : Integer.signum(a.compareTo(b));
    }

    private static String stripZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }

    // Equal when made from the same string ("1.0" and "1.0.0" compare as 0 but are not equal).
    @Override
    public boolean equals(Object o) {
        return o instanceof StandInVersion that && this.raw.equals(that.raw);
    }

    @Override
    public int hashCode() {
        return this.raw.hashCode();
    }

    @Override
    public String toString() {
        return this.raw;
    }
}
