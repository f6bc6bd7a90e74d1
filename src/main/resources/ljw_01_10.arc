# Levels 1 to 10: each starts with "level NUMBER SECONDS" (0 seconds: no time limit),
# then a line for each row of 11 bricks: . none, 1 to 3 hits to break, b one hit and a bonus.
level 1 0
1.1.1b1.1.1
1.1.1b1.1.1
level 2 92
11b1.1111.1
121.21b1.11
13.b131.31b
level 3 94
1b1.1111.11
21.21b1.112
3.b131.31b1
.1111.b111.
level 4 0
b1.1111.111
1.21b1.1121
.b131.31b1.
1111.b111.1
21b.2112.b1
level 5 98
1.1111.1111
.21b1.1121.
level 6 100
.1111.1111.
21b1.1121.1
131.31b1.11
level 7 0
1111.1111.1
1b1.1121.12
31.31b1.113
1.b111.11b1
level 8 104
111.1111.1b
b1.1121.121
1.31b1.1131
.b111.11b1.
2112.b121.2
level 9 106
11.1111.1b1
1.1121.1211
level 10 0
1.1111.1b11
.1121.1211.
31b1.1131.1
