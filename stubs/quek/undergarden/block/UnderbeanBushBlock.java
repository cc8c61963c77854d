// Stand-in for The Undergarden's UnderbeanBushBlock: a bush that grows through AGE 0 to 3.
package quek.undergarden.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class UnderbeanBushBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    public UnderbeanBushBlock() {
        super(false, AGE);
    }
}
