/*
 * Applies a capsule to a clicked entity: on the server, for a Pokémon owned by the user, it
 * rewrites all six IVs by the fixed mode, sets a one-second cooldown, consumes one capsule and
 * reports in the action bar. Client calls and non-Pokémon targets return pass and change nothing;
 * a Pokémon owned by someone else, or one whose data cannot be read, fails with a message.
 */
package org.zenvotix.item;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * IvResetCapsuleItem – využití na Pokémona mění jeho IV (31/0/random).
 *  - Pravý klik na PokemonEntity (HitResult = entita) → spustí se použití.
 *  - Změní IV daného Pokémona (dle MODE).
 */
public class IvResetCapsuleItem extends class_1792 {

    /**
     * Fixed at compile time; with RANDOMIZE only randomizeIvs ever runs, and changing it switches
     * every capsule at once.
     */
    private static final Mode MODE = Mode.RANDOMIZE; // RANDOMIZE | ZERO | PERFECT

    private enum Mode {RANDOMIZE, ZERO, PERFECT}

    public IvResetCapsuleItem(class_1792.class_1793 props) {
        super(props);
    }

    @Override
    public class_1269 method_7847(
            class_1799 stack,
            class_1657 user,
            class_1309 target,
            class_1268 hand
    ) {
        class_1937 level = user.method_37908();
        // The client returns pass and changes nothing; only the server edits the Pokémon.
        if (level.field_9236) return class_1269.field_5811;

        if (!(target instanceof PokemonEntity pe)) {
            return class_1269.field_5811;
        }

        // check, jestli je v majetku
        if (pe.method_6139() == null || !pe.method_6139().equals(user.method_5667())) {
            user.method_7353(class_2561.method_43470("§cTohle není tvůj Pokémon."), true);
            // Fail stops the interaction after telling the user; a Pokémon with no owner also
            // lands here, since a null owner never matches.
            return class_1269.field_5814;
        }

        Pokemon p = pe.getPokemon(); // server-side instance
        if (p == null) {
            user.method_7353(class_2561.method_43470("§cNepodařilo se načíst data Pokémona."), true);
            return class_1269.field_5814;
        }

        // nastavení IV podle módu
        switch (MODE) {
            case RANDOMIZE:
                randomizeIvs(p);
                break;
            case ZERO:
                setAllIvs(p, 0);
                break;
            case PERFECT:
                setAllIvs(p, 31);
                break;
        }

        // cooldown a spotřeba předmětu
        user.method_7357().method_7906(this, 20); // 1s
        // Each use consumes one capsule, from whichever hand holds it.
        stack.method_7934(1);

        // feedback
        user.method_7353(
                class_2561.method_43470("§bIV Capsule§7: IV upraveny pro " + p.getDisplayName(false).getString()),
                true
        );
        // Success marks the interaction as handled once the IVs, cooldown and stack count have all
        // been updated.
        return class_1269.field_5812;
    }

    private void setAllIvs(Pokemon p, int v) {
        // Sets the same value on each of the six stats; the switch calls it with 0 or 31.
        p.getIvs().set(Stats.HP, v);
        p.getIvs().set(Stats.ATTACK, v);
        p.getIvs().set(Stats.DEFENCE, v);
        p.getIvs().set(Stats.SPECIAL_ATTACK, v);
        p.getIvs().set(Stats.SPECIAL_DEFENCE, v);
        p.getIvs().set(Stats.SPEED, v);
    }

    private void randomizeIvs(Pokemon p) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // nextInt(32) yields 0 to 31 inclusive, the full IV range; each stat is drawn
        // independently, so all 31s is possible but rare.
        p.getIvs().set(Stats.HP, rnd.nextInt(32));
        p.getIvs().set(Stats.ATTACK, rnd.nextInt(32));
        p.getIvs().set(Stats.DEFENCE, rnd.nextInt(32));
        p.getIvs().set(Stats.SPECIAL_ATTACK, rnd.nextInt(32));
        p.getIvs().set(Stats.SPECIAL_DEFENCE, rnd.nextInt(32));
        p.getIvs().set(Stats.SPEED, rnd.nextInt(32));
    }
}
