/*
 * Registers a play-to-client payload that carries one packed int of fog vision state. The client
 * handler defers unpacking onto the main thread through enqueueWork, where it is written into
 * FogVisionClientState. send ignores any target that is not a ServerPlayer.
 */
package co.ralsaren.totem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-to-client channel for fog vision state. */
@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class FogVisionNetwork {
    private FogVisionNetwork() {}

    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar string is the channel's protocol version.
        event.registrar("fog-vision-2").playToClient(State.TYPE, State.CODEC, FogVisionNetwork::handle);
    }

    private static void handle(final State packet, final IPayloadContext context) {
        context.enqueueWork(() -> FogVisionClientState.setPacked(packet.packed()));
    }

    /**
     * The int is wrapped unchanged as the packed value, so callers must supply the bit layout
     * documented on State.
     */
    public static void send(final Object target, final int vision) {
        if (target instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new State(vision));
        }
    }

    /** Bits 0-5: vision (0-32), 6: fog active, 7: inside base, 8: vampire base defender. */
    public record State(int packed) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "fog_vision"));
        /**
         * Writes and reads the full 4-byte int, including unused high bits.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = new StreamCodec<>() {
            @Override
            public State decode(final RegistryFriendlyByteBuf buffer) { return new State(buffer.readInt()); }
            @Override
            public void encode(final RegistryFriendlyByteBuf buffer, final State state) {
                buffer.writeInt(state.packed());
            }
        };

        @Override
        public Type<State> type() { return TYPE; }
    }
}
