package server.world;

public class Chunk {
}
