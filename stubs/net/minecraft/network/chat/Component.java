// Stand-in for Minecraft's chat Component: a translatable shows its key, as the game does without a language file.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        return new Component(key);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
