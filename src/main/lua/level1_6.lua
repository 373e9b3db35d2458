-- Folder 1, level 6: 3 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {1, 133, 228}, score = {2, 22, 44, 88, 4, 5}, clouds = 2,
	{2, 5.79, 2.01, 2.73, -0.79}, {3, 5.17, 2.79, 0.19, 1.2}, {1, 4.55, 2.01}}
