// Stand-in for Immersive Machinery's Config: its defaults, no config file.
package immersive_machinery.config;

public final class Config {
    private static final Config INSTANCE = new Config();

    public int fuelTicksPerHarvest = 20;

    public static Config getInstance() {
        return INSTANCE;
    }
}
