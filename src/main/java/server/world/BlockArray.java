package server.world;

public class BlockArray {
}
