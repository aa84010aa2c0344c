/*
 * Answers a client's IV request for an entity id. On the server thread it resolves the entity and,
 * only if it is a Pokémon entity whose owner UUID equals the requester's, sends back the display
 * name and six IV values. Every failed check ends without any reply.
 */
package org.zenvotix.net;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.zenvotix.net.payload.ReqIvPayload;
import org.zenvotix.net.payload.RespIvPayload;

/**
 * Server-side odpověď pro rychlé zobrazení IV při hoveru.
 * VÝHRADNĚ v Cobblemon světě: pokud entita není PokemonEntity -> neposílej nic.
 */
public final class IvServer {

    private IvServer(){}

    public static void register() {
        // Shared payload types are registered first, as the cooldown server also does; the flag
        // inside makes the second call do nothing.
        NetPayloads.registerTypesOnce();

        // --- ReqIv/RespIv ---
        ServerPlayNetworking.registerGlobalReceiver(ReqIvPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();              // WHO requested
            int entityId = payload.entityId();                 // WHICH entity
            // The lookup and the reads run on the server thread rather than the thread that
            // received the packet.
            context.server().execute(() -> {
                // The id is resolved through the requesting player. A miss gives null, which fails
                // the instanceof check and ends silently.
                class_1297 e = player.method_37908().method_8469(entityId);
                if (!(e instanceof PokemonEntity pe)) return;

                // IV posíláme jen majiteli pokémona
                if (pe.method_6139() == null || !pe.method_6139().equals(player.method_5667())) return;

                Pokemon p = pe.getPokemon();
                if (p == null) return;

                // The six values are sent in the order hp, attack, defence, special attack,
                // special defence, speed, matching the order of the response record's constructor.
                int hp  = p.getIvs().get(Stats.HP);
                int atk = p.getIvs().get(Stats.ATTACK);
                int def = p.getIvs().get(Stats.DEFENCE);
                int spa = p.getIvs().get(Stats.SPECIAL_ATTACK);
                int spd = p.getIvs().get(Stats.SPECIAL_DEFENCE);
                int spe = p.getIvs().get(Stats.SPEED);
                String name = p.getDisplayName(false).getString();

                ServerPlayNetworking.send(player, new RespIvPayload(
                        entityId, name, hp, atk, def, spa, spd, spe
                ));
            });
        });

    }

}
